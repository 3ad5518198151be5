// Stand-in for the stream-player library's player (not served): opens the source over HTTP on a
// background thread, reports buffering, ready and ended states and errors, and turns ICY metadata
// blocks (icy-metaint) into StreamInfo titles. It plays no sound. Callbacks come on the main thread.
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import metadata.MetadataListener;
import metadata.MetadataSet;
import okhttp3.Call;
import okhttp3.Response;
import okio.BufferedSource;
import source.StreamSource;
import streaminfo.StreamInfo;

public class StreamPlayer {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerControl.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
    // The open connection; events of any other connection are dropped.
    private volatile Call call;
    private volatile boolean playWhenReady;

    public static class Builder {
        public Builder(Context context) {
        }

        public StreamPlayer build() {
            return new StreamPlayer();
        }
    }

    public void addListener(PlayerControl.Listener listener) {
        listeners.add(listener);
    }

    public void addMetadataListener(MetadataListener listener) {
        metadataListeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setVolume(float volume) {
        // No sound is played, so there is nothing to scale.
    }

    public void prepare(StreamSource source) {
        Call old = call;
        if (old != null) old.cancel();
        Call c;
        try {
            c = source.open();
        } catch (IllegalArgumentException e) {
            call = null;
            post(null, () -> error(e));
            return;
        }
        call = c;
        post(c, () -> state(PlayerControl.STATE_BUFFERING));
        Thread thread = new Thread(() -> read(c), "StreamPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the connection; an open stream reports the ended state. */
    public void stop() {
        Call c = call;
        call = null;
        if (c != null) {
            c.cancel();
            post(null, () -> state(PlayerControl.STATE_ENDED));
        }
    }

    public void release() {
        stop();
    }

    private void read(Call c) {
        try (Response response = c.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            String header = response.header("icy-metaint");
            int metaInt = header == null ? 0 : Integer.parseInt(header.trim());
            BufferedSource in = response.body().source();
            byte[] buffer = new byte[8192];
            boolean ready = false;
            int left = metaInt; // audio bytes before the next metadata block
            while (true) {
                int n = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, left) : buffer.length);
                if (n < 0) break;
                if (!ready) {
                    ready = true;
                    post(c, () -> state(PlayerControl.STATE_READY));
                }
                if (metaInt > 0 && (left -= n) == 0) {
                    if (in.exhausted()) break;
                    Matcher m = STREAM_TITLE.matcher(in.readString((in.readByte() & 0xff) * 16L, StandardCharsets.UTF_8));
                    if (m.find()) {
                        MetadataSet metadata = new MetadataSet(new StreamInfo(m.group(1)));
                        post(c, () -> {
                            for (MetadataListener l : metadataListeners) l.onMetadata(metadata);
                        });
                    }
                    left = metaInt;
                }
            }
            post(c, () -> {
                call = null;
                state(PlayerControl.STATE_ENDED);
            });
        } catch (IOException | RuntimeException e) {
            if (!c.isCanceled()) post(c, () -> {
                call = null;
                error(e);
            });
        }
    }

    // Runs r on the main thread if c is still the open connection (always when c is null).
    private void post(Call c, Runnable r) {
        handler.post(() -> {
            if (c == null || c == call) r.run();
        });
    }

    private void state(int state) {
        for (PlayerControl.Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void error(Exception e) {
        for (PlayerControl.Listener l : listeners) l.onPlayerError(new PlayerError(PlayerError.TYPE_SOURCE, e));
    }
}
