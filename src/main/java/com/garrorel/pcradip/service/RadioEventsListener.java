package com.garrorel.pcradip.service;

public interface RadioEventsListener {

    void onLastStatus(boolean isPlaying, int error, int indexInRadioList, String stationUrl, String songInfo);

    void onStartConnecting(int indexInRadioList, String stationUrl);

    void onSongInfo(int indexInRadioList, String song_info_url, String song_info_text);

    void onStartPlayback(int stationId, int streamType, String stationUrl);

    void onBuffering(int percents);

    void onBufferStatus(int status);

    void onStopPlayback(int stationId, String stationUrl, boolean onErrorStop);

    default void onStartRecording(String recordUrl, String filename) {
    }

    default void onStopRecording(String recordUrl, String filename, boolean onErrorStop) {
    }
}
