/*
 * Callbacks a player uses to report playback start and stop, buffering progress, errors,
 * completion, connection, initialization, release and stream metadata.
 */
package com.garrorel.basslib.player;

public interface BASSEventListener {
    /**
     * handle is the stream handle that started playing.
     */
    void onStartPlayback(int handle);
    void onStopPlayback();
    void onBufferStatus(int progress);
    void onError(int errorCode);
    void onComplete();
    void onStartConnecting();
    void onInitCompleted();
    void onReleased();
    void onMetaInfo(String artist, String title);

    void onBuffering(int progress);

}
