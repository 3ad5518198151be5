/*
 * Plays a radio stream through one of two engines behind a single facade: a BASS-based player for
 * the "Advanced" type and an ExoPlayer instance for "Basic". play picks the engine by type string
 * and releases the other one, so play leaves only one engine alive. Events from both engines reach
 * the one RadioPlayerEventListener given at construction. BASS callbacks are forwarded unchanged,
 * while ExoPlayer states, errors and ICY stream titles are translated into the same listener
 * calls. Stop and volume calls go to whichever engine exists, and queries return defaults when no
 * BASS engine is active.
 */
package com.garrorel.radio.media;

import android.content.Context;
import android.net.Uri;

import com.garrorel.basslib.player.BASSEventListener;
import com.garrorel.basslib.player.BASSMediaPlayer;
import com.garrorel.basslib.player.config.BASSConfig;
import com.garrorel.basslib.player.config.EQConfig;
import com.garrorel.basslib.player.config.PreampConfig;
import com.garrorel.pcradip.utils.LogHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RadioPlayer {
    private static String TAG = "RadioPlayer";

    /**
     * Non-null only between an advanced play call and the next basic play or release; isAdvanced
     * and the EQ, preamp and handle queries depend on this.
     */
    private BASSMediaPlayer advancedPlayer;
    private SimpleExoPlayer basicPlayer;
    private RadioPlayerEventListener eventsListener;

    public static final String ADVANCED = "Advanced";
    public static final String BASIC = "Basic";

    /**
     * Used by both engines: handed to BASSMediaPlayer, and its netAgent becomes the user agent of
     * the basic engine's HTTP requests.
     */
    private BASSConfig bassConfig;
    private Context context;

    public RadioPlayer(Context context, RadioPlayerEventListener eventsListener, BASSConfig bassConfig) {
        this.eventsListener = eventsListener;
        this.bassConfig = bassConfig;
        this.context = context;
    }

    /**
     * Passed to each BASSMediaPlayer this class creates; every callback is relayed one-for-one
     * with its arguments.
     */
    BASSEventListener bassEventListener = new BASSEventListener() {
        @Override
        public void onStartConnecting() {
            eventsListener.onStartConnecting();
        }

        @Override
        public void onStartPlayback(int stream) {
            eventsListener.onStartPlayback(stream);
        }

        @Override
        public void onStopPlayback() {
            eventsListener.onStopPlayback();
        }

        @Override
        public void onError(int errorCode) {
            eventsListener.onError(errorCode);
        }

        @Override
        public void onBuffering(int percent) {
            eventsListener.onBuffering(percent);
        }

        @Override
        public void onMetaInfo(String artist, String title) {
            eventsListener.onMetaInfo(artist, title);
        }

        @Override
        public void onInitCompleted() {
            eventsListener.onInitCompleted();
        }

        @Override
        public void onReleased() {
            eventsListener.onReleased();
        }

        @Override
        public void onBufferStatus(int percent) {
            eventsListener.onBufferStatus(percent);
        }

        @Override
        public void onComplete() {
            eventsListener.onComplete();
        }
    };

    private Player.EventListener basicPlayerCallback = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // STATE_IDLE is not handled, so an ExoPlayer going idle produces no listener event.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    eventsListener.onStartConnecting();
                    break;
                case Player.STATE_READY:
                    // prepare is never preceded by setPlayWhenReady, so the stream becomes audible
                    // only here, once it first reaches READY; 0 stands in the stream argument
                    // because ExoPlayer has no BASS handle.
                    basicPlayer.setPlayWhenReady(true);
                    eventsListener.onStartPlayback(0);
                    break;
                case Player.STATE_ENDED:
                    eventsListener.onStopPlayback();
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The code sent is an ExoPlaybackException type constant, not a BASS error code, but
            // it arrives through the same onError.
            eventsListener.onError(error.type);
        }
    };

    public void play(String playerType, String url, String mime) {
        LogHelper.i(TAG, " play ", playerType + " " + url);

        // Types are matched case-insensitively; a type that matches neither constant does nothing.
        if(playerType.equalsIgnoreCase(ADVANCED)){
            if(basicPlayer!=null){
                basicPlayer.stop();
                basicPlayer.release();
                basicPlayer = null;
            }
            // An existing BASS engine is reused, so repeated advanced calls only switch the URL.
            if(advancedPlayer == null){
                advancedPlayer = new BASSMediaPlayer(context, bassEventListener, bassConfig);
            }
            advancedPlayer.play(url, mime);
        }

        if(playerType.equalsIgnoreCase(BASIC)){
            if(advancedPlayer!=null){
                // The listener is detached before release so that events the old BASS engine may
                // still send do not reach eventsListener.
                advancedPlayer.setEventListener(null);
                advancedPlayer.release();
                advancedPlayer = null;
            }
            // The ExoPlayer is built and wired to the callbacks once; later basic calls stop the
            // current stream and reuse it.
            if(basicPlayer == null){
                SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
                basicPlayer = builder.build();
                basicPlayer.addListener(basicPlayerCallback);
                basicPlayer.addMetadataOutput(metadataOutput);
            }else{
                basicPlayer.stop();
            }

            // A new OkHttp client is built on every basic play, allowing 30 seconds to connect and
            // 10 seconds between reads.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client, bassConfig.netAgent);
            // The stream is read as one progressive source; the mime argument is not used on this
            // path.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            basicPlayer.prepare(mediaSource);
        }
    }

    MetadataOutput metadataOutput = new MetadataOutput() {
        @Override
        public void onMetadata(Metadata metadata) {
            LogHelper.i("Basic", metadata);
            // Only IcyInfo entries with a title reach doMeta; other entries are just logged.
            for(int i=0; i< metadata.length(); i++){
                Metadata.Entry entry = metadata.get(i);
                if(entry instanceof IcyInfo && ((IcyInfo) entry).title != null){
                    IcyInfo icy = (IcyInfo) entry;
                    doMeta(icy.title);
                }
            }
        }
    };

    /**
     * Splits at the first " - " only. For example, "A - B - C" gives "A" before the separator and
     * "B - C" after it. Without a separator, the whole string stays in title and artist is empty.
     * Entries without a title are skipped before this.
     */
    private void doMeta(String str) {
        String artist = "";
        String title = str;
        if (str.indexOf(" - ", 0) != -1) {
            artist = str.substring(str.indexOf(" - ", 0) + " - ".length(), str.length());
            title = str.substring(0, str.indexOf(" - ", 0));
        }
        // The text before the separator is the listener's first argument, so "Artist - Song"
        // results in onMetaInfo("Artist", "Song").
        eventsListener.onMetaInfo(title, artist);
    }

    /**
     * forceStop only affects the BASS engine; ExoPlayer is stopped the same way either way.
     */
    public void stop(boolean forceStop) {
        if(advancedPlayer!=null){
            advancedPlayer.stop(forceStop);
        }
        if(basicPlayer!=null){
            basicPlayer.stop();
        }
    }

    /**
     * duration is passed only to the BASS engine; the basic engine stops at once.
     */
    public void stop(int duration) {
        if(advancedPlayer!=null){
            advancedPlayer.stop(duration);
        }
        if(basicPlayer!=null){
            basicPlayer.stop();
        }
    }

    /**
     * Both references are cleared, so the next play builds a fresh engine.
     */
    public void release() {
        if(advancedPlayer!=null){
            advancedPlayer.release();
            advancedPlayer = null;
        }
        if(basicPlayer!=null){
            basicPlayer.stop();
            basicPlayer.release();
            basicPlayer = null;
        }
    }

    public void setEQParam(int param, float value) {
        // The BASS engine takes precedence; with only ExoPlayer active, any other param is
        // silently ignored.
        if(advancedPlayer!=null){
            advancedPlayer.setEQParam(param, value);
        }else
        if(basicPlayer!=null){
            switch (param){
                case -3: // only the gain parameter maps to the basic player's volume
                    setVolume(value);
                    break;
            }
        }
    }

    public EQConfig getEqConfig() {
        // Without a BASS engine a new default EQConfig is returned rather than null.
        if(advancedPlayer!=null){
            return advancedPlayer.getEqConfig();
        }
        return new EQConfig();
    }

    public PreampConfig getPreamp(){
        if(advancedPlayer!=null){
            return advancedPlayer.getPreamp();
        }
        return new PreampConfig();
    }

    public int getHandle() {
        if(advancedPlayer!=null) {
            return advancedPlayer.getStreamHandle();
        }
        // 0 here matches the stream value the basic engine reports to onStartPlayback.
        return 0;
    }
    public boolean isAdvanced(){
        return advancedPlayer!=null;
    }

    public void startFadeOut(int durationMs) {
        // ExoPlayer has no fade path, so this does nothing on the basic engine.
        if(advancedPlayer!=null){
            advancedPlayer.startFadeOut(durationMs);
        }
    }

    /**
     * The same gain goes to both engines; ExoPlayer's setVolume takes values from 0 to 1.
     */
    public void setVolume(float gain) {
        if(advancedPlayer!=null){
            advancedPlayer.setVolume(gain);
        }
        if(basicPlayer!=null){
            basicPlayer.setVolume(gain);
        }
    }
}
