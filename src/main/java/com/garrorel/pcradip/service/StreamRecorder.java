/*
 * Copies an HTTP stream into a file on a background thread until the stream ends or stopRecording
 * is called, and reports start and end through a RecordingListener. A shared AtomicBoolean is the
 * only state between the caller and the worker. startRecording clears it, stopRecording sets it,
 * and the copy loop checks it after each read.
 */
package com.garrorel.pcradip.service;

import android.util.Log;

import com.garrorel.pcradip.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamRecorder {
    static String tag = "StreamRecorder";
    static boolean inDebug = true;
    public static void log(String msg) {
        if (inDebug && msg != null) Log.i(tag, msg);
    }

    private AtomicBoolean stopRecord;
    public StreamRecorder() {
        // Starts as true, so isStopRecording reports not recording before any start.
        stopRecord = new AtomicBoolean(true);
    }

    public boolean isStopRecording() {
        return stopRecord.get();
    }

    public void startRecording(final String url, final String filename, final RecordingListener listener) {
        // The flag is cleared on the caller's thread before the worker starts, so an immediate
        // stopRecording still takes effect. A second call while a recording runs starts another
        // thread on the same flag, so one stop ends both.
        stopRecord.set(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    log("startRecording");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoInput(true);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    is = conn.getInputStream();

                    FileUtils.checkDir(filename);
                    File outputFile = new File(filename);
                    // false truncates any existing file instead of appending to it.
                    fos = new FileOutputStream(outputFile, false);

                    byte[] buffer = new byte[1024];
                    int bytesread = 0;
                    int bytesRecorded = 0;
                    // Called only after the connection and the output file have both opened.
                    listener.onRecordingStart(url, filename);
                    // The flag is checked after each read, so once stopped, the last buffer read,
                    // up to 1024 bytes, is thrown away rather than written.
                    while ((bytesread = is.read(buffer)) > 0 && !isStopRecording()) {
                        fos.write(buffer, 0, bytesread);
                        bytesRecorded += bytesread;
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // an empty recording leaves no file behind
                    if (bytesRecorded == 0)
                        outputFile.delete();
                    else
                        log("recorded "+bytesRecorded);
                    // error is false both when the stream ended and when a stop was requested.
                    listener.onRecordingStop(url, filename, bytesRecorded, false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed connect, ends here: what was opened is
                    // closed.
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                    if (conn != null) conn.disconnect();
                    // Reports 0 bytes even if part of the stream was written; any partial file
                    // stays on disk.
                    listener.onRecordingStop(url, filename, 0, true);
                }
            }
        }).start();
    }

    public void stopRecording() {
        stopRecord.set(true);
    }
}
