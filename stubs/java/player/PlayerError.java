// Stand-in for the stream-player library's playback error (not served): the error type and its
// cause.
package player;

public class PlayerError extends Exception {
    /** The source could not be opened or read. */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    public PlayerError(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
