package com.garrorel.basslib.player;

/**
 * Callbacks reporting the player's playback, buffering, error and metadata state.
 */
public interface BASSEventListener {
    /**
     * The flag is passed as an int, not a boolean.
     */
    void onStartPlayback(int isCompatible);
    void onStopPlayback();
    void onBufferStatus(int progress);
    void onError(int errorCode);
    void onComplete();
    void onStartConnecting();
    void onInitCompleted();
    void onReleased();
    void onMetaInfo(String genre, String title);

    void onBuffering(int progress);

}
