/*
 * Callback contract for radio playback events. Implementers must supply the seven playback
 * methods, for last status, connecting, song info, start and stop, and buffering; the two
 * recording callbacks default to doing nothing.
 */
package com.garrorel.pcradip.service;

public interface RadioEventsListener {

    void onLastStatus(boolean isPlaying, int stationId, int streamHandle, String radioTitle, String songInfo);

    void onStartConnecting(int stationId, String radioTitle);

    void onSongInfo(int stationId, String radioTitle, String songInfo);

    void onStartPlayback(int stationId, int streamHandle, String radioTitle);

    void onBuffering(int percents);

    void onBufferStatus(int status);

    void onStopPlayback(int stationId, String radioTitle, boolean onErrorStop);

    default void onStartRecording(String recordUrl, String filename) {
    }

    default void onStopRecording(String recordUrl, String filename, boolean onErrorStop) {
    }
}
