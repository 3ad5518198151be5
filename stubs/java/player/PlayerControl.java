// Stand-in for the stream-player library's player interface (not served): the playback states and
// the listener for state changes and errors.
package player;

public interface PlayerControl {
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(PlayerError error);
    }
}
