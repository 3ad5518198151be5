package com.garrorel.pcradip.utils;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * File helpers: unpacking the password-protected list zip, deleting files and making folders.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Extracts every entry of the zip into dir. Returns false on any failure (missing or broken
     * file, wrong password, write error).
     */
    public static boolean unpackZipFiles(String zip, String dir, String password) {
        // A null password throws inside the resource setup. That exception is caught here too and
        // reported as false.
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            zipFile.extractAll(dir);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "unpackZipFiles failed: ", e);
            return false;
        }
    }

    public static void deleteFile(String path) {
        // The result of delete is dropped, so a missing file or a failed delete passes silently.
        new File(path).delete();
    }

    /**
     * Makes the folder that will hold the given file, with any missing parents.
     */
    public static void checkDir(String filename) {
        // A bare file name has no parent, so no folder is made.
        File dir = new File(filename).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
