/*
 * Plays network audio streams through the BASS library and reports progress to a
 * BASSEventListener. The constructor schedules a 500 ms status task, applies the BASS
 * configuration and initialises the output device, loads plugins and builds the buffering poll.
 * play() stops the current stream and opens the URL on a new thread. That thread tags the
 * connection with requestNumber and publishes streamHandle only if no newer request arrived. It
 * then posts the poll to the main looper, which starts playback with a fade-in once the buffer is
 * full. streamHandle, requestNumber and lastBufferZeroStatus are shared by the connecting thread,
 * the main thread and the timer thread.
 */
package com.garrorel.basslib.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrorel.basslib.player.config.BASSConfig;
import com.garrorel.basslib.player.config.EQConfig;
import com.garrorel.basslib.player.config.PreampConfig;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class BASSMediaPlayer {

    private final static String TAG = "BASSMediaPlayer";
    /**
     * Delay in ms before the first buffering poll and between later polls.
     */
    private final static int UPDATE_TIMEOUT = 100;

    /**
     * Static, so one switch gates both log overloads for every instance.
     */
    private static boolean inDebug = true;
    /**
     * -1 while the buffer is not seen empty; otherwise the time in ms when the status task first
     * read 0% fill.
     */
    private volatile long lastBufferZeroStatus = -1;
    /**
     * Last fill percentage passed to onBuffering; OpenURL resets it to 0 for each connection.
     */
    private int oldProgress = 0;
    /**
     * 0 means no stream; OpenURL sets it under lock and stop clears it.
     */
    private volatile int streamHandle;
    /**
     * Incremented once per OpenURL run and passed to BASS as user data, so a connection that
     * finishes after a newer one started can be recognised and dropped.
     */
    private int requestNumber;
    private final Object lock = new Object();
    private final Context context;
    private BASSEventListener eventListener;

    private BASSConfig bassConfig;
    private EQConfig eqConfig;
    private PreampConfig preampConfig;

    private Timer infoTimer;
    /**
     * Bound to the main looper, so the buffering poll and the callbacks it makes run on the main
     * thread even when posted from OpenURL's thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only built when BASS_Init succeeds.
     */
    private Runnable timer;

    /**
     * This runs every 500 ms on the Timer thread, not the main thread; streamHandle and
     * lastBufferZeroStatus are volatile, and a stop from here is serialised with the main thread's.
     */
    private TimerTask bassStatusTask = new TimerTask() {
        @Override
        public void run() {
            if (streamHandle != 0) {
                final int bufferProgress = getBufferFill();
                // A first 0% reading only records the time; the stall check begins on the next 0%
                // reading, 500 ms later.
                if (bufferProgress == 0 && lastBufferZeroStatus == -1) {
                    lastBufferZeroStatus = System.currentTimeMillis();
                } else if (bufferProgress == 0 && lastBufferZeroStatus > 0) {
                    checkForBufferStuck();
                } else if (bufferProgress > 0) {
                    lastBufferZeroStatus = -1;
                }
                // Sent on every tick while a stream exists, stalled or not.
                if (eventListener != null)
                    eventListener.onBufferStatus(bufferProgress);
            }
        }
    };

    /**
     * The status task starts at once, but it does nothing until streamHandle is non-zero.
     * updateConfig runs before initBass, so the device options it sets are in place before
     * BASS_Init.
     */
    public BASSMediaPlayer(Context context, BASSEventListener eventListener, BASSConfig config) {
        this.context = context;
        this.eventListener = eventListener;
        this.bassConfig = config;
        this.eqConfig = new EQConfig();
        this.preampConfig = new PreampConfig();
        infoTimer = new Timer();
        infoTimer.scheduleAtFixedRate(bassStatusTask, 0, 500);
        updateConfig();
        initBass();
    }

    /**
     * The proxy is set before the new connection so that it applies to this URL. stop(true) fades
     * out the old stream over 1000 ms. BASS_StreamCreateURL blocks while connecting, so the
     * connection runs off the caller's thread, and requestNumber settles overlapping calls.
     */
    public void play(String url, String proxy) {

        log("play " + url);

        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_PROXY, proxy);
        stop(true);
        new Thread(new OpenURL(url)).start();
    }

    private void initBass() {
        log("initBass " + AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) + " " + BASS.BASS_GetConfig(BASS.BASS_CONFIG_FLOAT));
        // Device -1 is the default output at the configured rate. On failure the method returns
        // before the poll is built and before onInitCompleted.
        if (!BASS.BASS_Init(-1, bassConfig.freq, 0)) {
            log("Can't initialize device " + BASS.BASS_ErrorGetCode());
            if (eventListener != null)
                eventListener.onError(BASS.BASS_ErrorGetCode());
            return;
        }

        loadPlugins();
        log("BASS_FX_GetVersion " + BASS_FX.BASS_FX_GetVersion());

        timer = new Runnable() {
            public void run() {
                lastBufferZeroStatus = -1;
                int bufferProgress = getBufferFill();
                // Playback starts when fill reaches 100%, or when the connected position reads 0;
                // otherwise the poll repeats.
                if (haveDataToStart(bufferProgress) || BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_CONNECTED) == 0) {
                    BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_META, 0, MetaSync, 0); // Shoutcast
                    BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_OGG_CHANGE, 0, MetaSync, 0); // Icecast/OGG
                    BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, EndSync, 0);
                    // Volume goes to 0 before play and then slides to 1 over 1000 ms, giving a
                    // fade-in.
                    BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, 0F);
                    BASS.BASS_ChannelPlay(streamHandle, false);
                    BASS.BASS_ChannelSlideAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, 1F, 1000);

                    if (eventListener != null)
                        eventListener.onStartPlayback(streamHandle);

                    DoMeta();
                } else {
                    // onBuffering fires only when fill rises more than 15 points above the last
                    // report; from 0, a reading of 10 is skipped, 16 is reported, and the next
                    // report needs more than 31.
                    if (eventListener != null && bufferProgress > oldProgress + 15) {
                        oldProgress = bufferProgress;
                        eventListener.onBuffering(bufferProgress);
                    }
                    // The poll reposts itself; stop removes any pending post.
                    handler.postDelayed(this, UPDATE_TIMEOUT);
                }
            }
        };

        if (eventListener != null)
            eventListener.onInitCompleted();
    }

    private boolean haveDataToStart(int bufferProgress) {
        return bufferProgress > 99;
    }

    /**
     * Every file in the app's native library directory is passed to BASS_PluginLoad, and the
     * result is not checked.
     */
    private void loadPlugins() {

        String libdir = context.getApplicationInfo().nativeLibraryDir;

        for (String plugin : new File(libdir).list()) {
            log("load plugin " + plugin);
            BASS.BASS_PluginLoad(libdir + "/" + plugin, 0);
        }
    }

    /**
     * The stream is stopped without a fade while BASS is still initialised; BASS_Free and the
     * plugin release follow.
     */
    public void release() {
        log("release");
        stop(false);
        BASS.BASS_Free();
        BASS.BASS_PluginFree(0);
        infoTimer.cancel();
        if (eventListener != null)
            eventListener.onReleased();
    }

    /**
     * With BASS_STREAM_STATUS, BASS hands the connection headers to this callback with a length of
     * 0, which is the only case handled. The text is decoded as UTF-8 and split at NUL characters
     * into one string per header.
     */
    private final BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {

            if (buffer == null || length != 0)
                return;

            // user is the request number given to BASS_StreamCreateURL, so headers from a
            // superseded connection are ignored.
            if (((int) user) == requestNumber) {
                try {
                    CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
                    ByteBuffer bb = ByteBuffer.allocate(buffer.limit());
                    bb.put(buffer);
                    bb.position(0);
                    String s = decoder.decode(bb).toString();
                    String[] tags = s.split("\\x00");
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Registered for both Shoutcast and OGG metadata changes; it re-reads the tags on a BASS
     * thread.
     */
    private final BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int channel, int data, Object user_data) {
            DoMeta();
        }
    };

    private final BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int channel, int data, Object user_data) {
            if (eventListener != null) {
                eventListener.onComplete();
            }
        }
    };

    /**
     * Shoutcast META tags are tried first, then OGG tags; with neither, empty strings are sent.
     */
    private void DoMeta() {
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        BASS.BASS_ChannelGetInfo(streamHandle, info);

        String meta = (String) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_META);
        String title = "";
        String artist = "";
        if (meta != null) { // got Shoutcast metadata
            int ti = meta.indexOf("StreamTitle='");
            if (ti >= 0) {
                // 13 is the length of "StreamTitle='", so ti now points at the title's first
                // character.
                ti += 13;
                int te = meta.indexOf("';", ti);
                // Without a closing "';" the rest of the string is used. For "StreamTitle='A -
                // B';", title becomes "A - B" and is then split at " - " into title "A" and artist
                // "B".
                title = meta.substring(ti, te == -1 ? meta.length() : te);
                if (title.indexOf(" - ", 0) != -1) {
                    artist = title.substring(title.indexOf(" - ", 0) + 3, title.length());
                    title = title.substring(0, title.indexOf(" - ", 0));
                }

                if (eventListener != null)
                    eventListener.onMetaInfo(title, artist);
            }
        } else {
            String[] ogg = (String[]) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_OGG);

            if (ogg != null) {
                title = null;
                artist = null;
                String s;
                for (int i = 0, n = ogg.length; i < n; i++) { // got Icecast/OGG tags
                    s = ogg[i];
                    // Keys match case-insensitively, and a later tag overwrites an earlier one;
                    // with no title tag, no callback is made.
                    if (s.regionMatches(true, 0, "artist=", 0, 7))
                        artist = s.substring(7);
                    else if (s.regionMatches(true, 0, "title=", 0, 6))
                        title = s.substring(6);
                }

                if (title != null) {
                    if (artist != null) {
                        if (eventListener != null)
                            eventListener.onMetaInfo(artist, title);
                    } else {
                        if (eventListener != null)
                            eventListener.onMetaInfo(title, "");
                    }
                }
            } else {
                if (eventListener != null)
                    eventListener.onMetaInfo("", "");
            }
        }
    }

    /**
     * Runs on the timer thread. With a timeout of 5000, a buffer first seen empty at t=0 is
     * stopped at the tick where t reaches 5000; before that, each tick only logs the elapsed time.
     */
    private void checkForBufferStuck() {
        final long stuckTime = System.currentTimeMillis() - lastBufferZeroStatus;
        if (stuckTime >= getConfig().stuckBufferTimeout) {
            stop(false);
            if (eventListener != null)
                eventListener.onError(BASS.BASS_ErrorGetCode());
        } else {
            log("Buffer stuck for " + stuckTime);
        }
    }

    public int getBufferFill() {
        // Gives the buffer position as an integer percentage of the end position, multiplied as
        // long before dividing; for 30000 of 65536, 3000000/65536 gives 45.
        return (int) (BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_BUFFER) * 100L / BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_END));
    }

    /**
     * The handle is kept, so the status task keeps polling and stop still frees the stream.
     */
    public void pause() {
        BASS.BASS_ChannelPause(streamHandle);
        if (eventListener != null)
            eventListener.onStopPlayback();
    }

    public void setVolume(float v) {
        eqConfig.updateEQVolume(v);
    }

    /**
     * Negative codes select preamp (-1), bandwidth (-2, v=0 gives 0.5, v=1 gives 2.0) or volume
     * (-3). Any other value is a band index with gain 15*v, so v=0.4 gives 6.
     */
    public void setEQParam(int param, float v) {
        if (param == -1)
            preampConfig.updatePreAmp(v);
        else if (param == -2)
            eqConfig.updateEQBandwidth(0.5f + 1.5f * v);
        else if (param == -3)
            eqConfig.updateEQVolume(v);
        else
            eqConfig.updateEQBand(param, 15 * v);
    }

    private void initEQ() {
        preampConfig.initPreamp(streamHandle);
        eqConfig.initEQ(streamHandle);
        // Called before the stream plays, so the preamp and EQ are in place from the first sample.
        BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_NOBUFFER, 0F);
    }

    public void setEventListener(BASSEventListener listener) {
        this.eventListener = listener;
    }

    public int getStreamHandle() {
        return streamHandle;
    }

    /**
     * Public and global to BASS. Playlist URLs are processed by BASS_StreamCreateURL, and BASS
     * pre-buffering is set to 0, so the start waits on the poll's own full-buffer check.
     */
    public void updateConfig() {
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, bassConfig.playBuffer);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, bassConfig.netAgent);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, bassConfig.netBuffer);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATETHREADS, 2);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_BUFFER, bassConfig.devBuffer);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_PERIOD, 20);
    }

    public BASSConfig getConfig() {
        return bassConfig;
    }

    public void log(String s) {
        if (inDebug) {
            if (s != null)
                Log.d(TAG + "_" + requestNumber + "_" + streamHandle, s);
        }
    }

    public void log(String[] s) {
        if (inDebug) {
            if (s != null) {
                for (String s2 : s) {
                    Log.d(TAG + "_" + requestNumber + "_" + streamHandle, s2);
                }
            }
        }
    }

    public EQConfig getEqConfig() {
        return eqConfig;
    }

    public PreampConfig getPreamp() {
        return preampConfig;
    }

    private class OpenURL implements Runnable {
        String url;

        private OpenURL(String url) {
            this.url = url;
        }

        public void run() {
            oldProgress = 0;
            int request, stream = 0;
            // The lock makes the increment and the later compare-and-publish one consistent
            // sequence across connecting threads.
            synchronized (lock) { // make sure only 1 thread at a time can do the following
                request = ++requestNumber;
            }

            log("connecting...");
            if (eventListener != null)
                eventListener.onStartConnecting();

            if (bassConfig.floatPoint) {
                // BLOCK streams the download in pieces, STATUS routes headers to StatusProc, and
                // AUTOFREE lets BASS free the stream once it stops.
                stream = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, StatusProc, request);
            } else {
                stream = BASS.BASS_StreamCreateURL(url, 0, 0 | BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, StatusProc, request);
            }
            synchronized (lock) {
                // If play ran again while this call blocked, for example request 3 finishing after
                // request 4 began, this stream is freed and never becomes current.
                if (request != requestNumber) { // there is a new request, discard this stream
                    if (stream != 0) {
                        log("Stop conflict stream " + stream);
                        if (!BASS.BASS_StreamFree(stream)) {
                            log("BASS_StreamFree failed");
                        }
                    }
                    return;
                }
                streamHandle = stream; // this is now the current stream
                log("New stream " + streamHandle);
            }

            if (streamHandle == 0) {
                log("Can't play the stream");
                if (eventListener != null)
                    eventListener.onError(BASS.BASS_ErrorGetCode());
            } else {
                // The EQ is attached first; the first buffering poll runs UPDATE_TIMEOUT ms later
                // on the main thread.
                initEQ();
                handler.postDelayed(timer, UPDATE_TIMEOUT);
            }
        }
    }

    public void stop() {
        stop(0);
    }

    /**
     * Slides volume to 0 without stopping; the stream keeps playing silently and stays allocated
     * until a stop.
     */
    public void startFadeOut(int duration) {
        log("Stop stream " + streamHandle);
        if (duration > 0) {
            boolean ok = BASS.BASS_ChannelSlideAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, 0F, duration);
            if (!ok) {
                log("BASS_ChannelSlideAttribute failed");
            }
        }
    }

    /**
     * EQ and preamp are released even when no stream exists. A slide target of -1 has BASS stop
     * the channel when the fade ends, and AUTOFREE then frees it. If the slide cannot start, the
     * stream is freed at once.
     */
    public synchronized void stop(int duration) {
        // A buffering poll still pending for the old stream is dropped, so it never starts it.
        handler.removeCallbacks(timer);
        eqConfig.release();
        preampConfig.release();

        if (streamHandle == 0)
            return;

        log("Stop stream " + streamHandle);
        if (duration > 0) {
            boolean ok = BASS.BASS_ChannelSlideAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, -1F, duration);
            if (!ok) {
                log("BASS_ChannelSlideAttribute failed");
                BASS.BASS_StreamFree(streamHandle);
            }
        } else {
            BASS.BASS_ChannelStop(streamHandle);
            BASS.BASS_StreamFree(streamHandle);
        }
        // The handle is cleared straight away, even during a fade, so status polling and new calls
        // treat the player as idle; a stall measured for it does not carry over to the next one.
        streamHandle = 0;
        lastBufferZeroStatus = -1;

        if (eventListener != null)
            eventListener.onStopPlayback();
    }

    /**
     * true maps to a 1000 ms fade and false to an immediate stop.
     */
    public void stop(boolean useStopFading) {
        stop(useStopFading ? 1000 : 0);
    }
}
