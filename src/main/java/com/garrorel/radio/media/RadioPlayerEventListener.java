package com.garrorel.radio.media;

/**
 * Events that RadioPlayer reports from either back end (Advanced or Basic) to its owner.
 */
public interface RadioPlayerEventListener {

    void onInitCompleted();

    void onStartConnecting();

    /** handle is the stream handle of the Advanced player, 0 for the Basic one. */
    void onStartPlayback(int handle);

    void onBuffering(int progress);

    void onBufferStatus(int progress);

    /**
     * A stream title "A - B" comes as artist "A", title "B" (the players split it at the first
     * " - " into their locals title and artist and pass them in that order); without " - " the
     * whole text is the artist and the title is empty.
     */
    void onMetaInfo(String artist, String title);

    void onStopPlayback();

    /** The stream ended by itself. */
    void onComplete();

    void onError(int errorCode);

    void onReleased();
}
