/*
 * Callbacks that StreamRecorder fires from its worker thread around each recording.
 */
package com.garrorel.pcradip.service;

public interface RecordingListener {
    void onRecordingStart(String recordUrl, String filename);
    void onRecordingStop(String recordUrl, String filename, int bytes, boolean error);
}
