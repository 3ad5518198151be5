package com.garrorel.pcradip;

import java.io.File;

/**
 * Addresses of the station list servers and the paths of the downloaded list in the app's files
 * folder. The paths are taken from the app's files folder when this class is first used.
 */
public class Dependence {

    /**
     * Tried in turn until one of them gives a list that unpacks.
     */
    public static final String[] LIST_URLS = {
            "http://station.example/player/listradio_zip/GetZipList_new.php",
            "http://station-mirror.example/player/listradio_zip/GetZipList_new.php"
    };

    /**
     * The app's files folder, ending with a separator.
     */
    public static final String FILES_BASE_DIR = MyApp.getContext().getFilesDir().getAbsolutePath() + File.separator;

    /**
     * Depends on MyApp.getContext(): if this class is first used before MyApp.onCreate sets the
     * instance, its initialisation fails.
     */
    public static final String RADIO_LIST_ZIP_FILE = FILES_BASE_DIR + "radiolist.zip";

    /**
     * The JSON file inside the list zip, unpacked into FILES_BASE_DIR.
     */
    public static final String RADIO_LIST_NEW_FILE = FILES_BASE_DIR + "radiolist.json";
}
