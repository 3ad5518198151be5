/*
 * Runs internet-radio playback as a media browser service. Start intents, media-session callbacks,
 * headset, phone-call and audio-focus events all lead into resumePlayback, pausePlayback or
 * stopPlayback. Each of these sets the shared playbackState before RadioPlayer is started or
 * stopped. Player callbacks come back through radioEventsListener, which either moves the state to
 * PLAY or, on an error or stream end, makes stopPlayer schedule a bounded series of reconnects on
 * the main-thread handler. Connecting, start, stop and song changes are broadcast locally to the
 * UI, sent to the home-screen widget and mirrored into the media session's playback state and
 * metadata.
 */
package com.garrorel.pcradip.service;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.garrorel.basslib.player.config.BASSConfig;
import com.garrorel.basslib.player.config.EQConfig;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.utils.AppUtils;
import com.garrorel.pcradip.utils.CallListener;
import com.garrorel.pcradip.utils.CarHelper;
import com.garrorel.pcradip.utils.ICallStateListener;
import com.garrorel.pcradip.utils.LogHelper;
import com.garrorel.pcradip.widget.PlayWidgetProvider;
import com.garrorel.radio.media.RadioPlayer;
import com.garrorel.radio.media.RadioPlayerEventListener;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service registers itself as both the call-state listener (through CallListener) and the
 * audio-focus listener, so those events arrive as plain method calls on this instance.
 */
public class RadioService extends MediaBrowserServiceCompat implements ICallStateListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "RadioService";

    /**
     * Reconnect budget per failure streak: tryReconnect uses 10 attempts by default, or 40 when
     * "pref_keep_try_reconnect" is on.
     */
    private static final int MIN_CONNECTION_ATTEMPTS = 10;
    private static final int MAX_CONNECTION_ATTEMPTS = 40;

    private CallListener callListener;
    private TelephonyManager telephonyManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts retries since the last successful start; onStartPlayback and showStreamError reset it
     * to 0. It is static, so the count is per process rather than per service instance.
     */
    private static int connectionAttempts = 0;
    /**
     * Set only when a ringing or off-hook call paused playback, and cleared by every
     * startPlayback. onIdle therefore resumes only after a call-triggered pause, and only once.
     */
    private final AtomicBoolean pausedForDial = new AtomicBoolean(false);

    /**
     * Station the player was last asked to connect to. A delayed retry fires only while this still
     * equals the current station, and a full stop clears it.
     */
    private RadioStation connectingChannel = null;
    /**
     * Static monitor around player creation, play and stop, and around connectingChannel updates,
     * so these steps are not interleaved.
     */
    private static final Object lock = new Object();

    public final static String ACTION_AUTOSTART = "com.garrorel.pcradip.ACTION_AUTOSTART";
    public final static String ACTION_PLAY_STREAM = "com.garrorel.pcradip.ACTION_PLAY_STREAM";
    public final static String ACTION_PLAY_NEXT_STREAM = "com.garrorel.pcradip.ACTION_PLAY_NEXT_STREAM";
    public final static String ACTION_PLAY_PREV_STREAM = "com.garrorel.pcradip.ACTION_PLAY_PREV_STREAM";
    public final static String ACTION_STOP_PLAYBACK = "com.garrorel.pcradip.ACTION_STOP_PLAYBACK";
    public final static String ACTION_SLEEP_TIMER = "com.garrorel.pcradip.ACTION_SLEEP_TIMER";
    public final static String ACTION_PAUSE_PLAYBACK = "com.garrorel.pcradip.ACTION_PAUSE_PLAYBACK";
    public final static String ACTION_CHANGE_EQ_PARAM = "com.garrorel.pcradip.ACTION_CHANGE_EQ_PARAM";
    public final static String ACTION_CHANGE_EQ_ENABLED = "com.garrorel.pcradip.ACTION_CHANGE_EQ_ENABLED";
    public final static String ACTION_CHANGE_COMPRESSOR_ENABLED = "com.garrorel.pcradip.ACTION_CHANGE_COMPRESSOR_ENABLED";
    public final static String ACTION_SEND_STATUS = "com.garrorel.pcradip.ACTION_SEND_STATUS";

    public final static String EVENT_STATUS = "com.garrorel.pcradip.EVENT_STATUS";
    public final static String EVENT_START_PLAYBACK = "com.garrorel.pcradip.EVENT_START_PLAYBACK";
    public final static String EVENT_START_CONNECTING = "com.garrorel.pcradip.EVENT_START_CONNECTING";
    public final static String EVENT_STOP_PLAYBACK = "com.garrorel.pcradip.EVENT_STOP_PLAYBACK";
    public final static String EVENT_BUFFERING = "com.garrorel.pcradip.EVENT_BUFFERING";
    public final static String EVENT_BUFFER_STATUS = "com.garrorel.pcradip.EVENT_BUFFER_STATUS";
    public final static String EVENT_ERROR = "com.garrorel.pcradip.EVENT_ERROR";
    public final static String EVENT_SONG_INFO = "com.garrorel.pcradip.EVENT_SONG_INFO";

    public final static String FIELD_STATION_ID = "stationId";
    public final static String FIELD_RADIO_TITLE = "radioTitle";
    public final static String FIELD_SONG_INFO = "songInfo";
    public final static String FIELD_BUFFERING_PROGRESS = "buffering";
    public final static String FIELD_PLAYBACK = "playback";
    public final static String FIELD_PLAYBACK_STATE = "playbackState";
    public final static String FIELD_QUALITY = "quality";
    public final static String FIELD_EQ_LINE = "eqLine";
    public final static String FIELD_EQ_GAIN = "eqGain";
    public final static String FIELD_ENABLED = "enabled";
    public final static String FIELD_STREAM_HANDLE = "streamHandle";

    /**
     * Receivers get ordinal() in FIELD_PLAYBACK_STATE (STOPPED is 0, PLAY is 1, CONNECTING is 4),
     * so reordering the constants changes the numbers they see.
     */
    public enum PlaybackState {
        STOPPED, PLAY, DUCKED, PAUSED, CONNECTING
    }

    /**
     * Local focus bookkeeping: tryToGetAudioFocus sets AUDIO_FOCUSED only on a granted request,
     * and giveUpAudioFocus resets to NO_DUCK only on a granted abandon.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    /**
     * The duck factor multiplies the stored volume: a "pref_eq_volume" of 0.8 plays at 0.8 * 0.2 =
     * 0.16 while ducked.
     */
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;

    /**
     * Base reconnect delay in milliseconds; stopPlayer adds 0 to 999 ms of jitter, giving 2000 to
     * 2999 ms.
     */
    private static final int RECONNECT_TIMEOUT = 2000;

    private static final String POWER_TAG = "radio:player_tag";
    private PowerManager.WakeLock wakeLock;

    private static final String ROOT_ID = "PC Radio";

    private SharedPreferences prefs;

    private long time;

    private AudioManager audioManager;

    private RadioPlayer radioPlayer;

    /**
     * Empty until the first metadata arrives, so getLastSongInfo yields "" for a fresh service.
     */
    private String lastSongArtist = "";
    private String lastSongTitle = "";

    NotificationHelper notificationHelper;
    private MediaSessionCompat mediaSession;
    ComponentName mediaButtonReceiver;

    /**
     * Starts without focus, so the first startPlayback always makes a focus request.
     */
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    RadioList radioList;

    /**
     * Quality index handed to getStreamUrl. It is loaded from the "Quality" preference in onCreate
     * and replaced by each ACTION_PLAY_STREAM, without being written back here.
     */
    private int currentQuality = 1;
    private int random = new Random().nextInt(300);

    /**
     * Sleep-timer fade length in milliseconds; stopPlayer uses a thirtieth of it, 1000 ms, for its
     * short fade.
     */
    public final static int TIMER_FADEOUT_TIME = 30000;

    /**
     * Package-visible and read by the anonymous listeners; only the main-thread paths in this
     * class write it.
     */
    PlaybackState playbackState = PlaybackState.STOPPED;

    // listens for audio output device changes (connect bluetooth headphones or head unplug)
    BroadcastReceiver headsetListener = new BroadcastReceiver() {
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current jack
        // state at once. The first "unplugged" report is skipped so that registering does not
        // pause playback.
        boolean firstTimeHeadsetCheck = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored before any string comparison.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            LogHelper.i(TAG, "Headset action: " + action);
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                updateHeadSetDeviceInfo(context, intent);
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                updateBTHeadSetDeviceInfo(context, intent);
            }
        }

        private void updateBTHeadSetDeviceInfo(Context context, Intent intent) {
            // A missing extra reads as 0, which is BluetoothProfile.STATE_DISCONNECTED, so it is
            // handled like a disconnect.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothProfile.STATE_CONNECTED: // Bluetooth headset is now connected
                    LogHelper.i(TAG, "BT headset plugged " + intent.getStringExtra("name"));
                    // Only a PAUSED session resumes on connect, so playback the user fully stopped
                    // is not restarted by plugging in.
                    if (playbackState == PlaybackState.PAUSED) resumePlayback();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED: // Bluetooth headset is now disconnected
                    LogHelper.i(TAG, "BT headset unplugged");
                    // Pauses on disconnect only while playing (ducked too) or connecting, and only
                    // when "pref_pause_on_unplug" is on, which is the default.
                    if ((playbackState == PlaybackState.PLAY || playbackState == PlaybackState.DUCKED || playbackState == PlaybackState.CONNECTING)
                            && prefs.getBoolean("pref_pause_on_unplug", true))
                        pausePlayback(false);
                    break;
                default: // other states are ignored
            }
        }

        private void updateHeadSetDeviceInfo(Context context, Intent intent) {
            // The default -1 reaches the default branch, so an intent without a "state" extra
            // changes nothing.
            int state = intent.getIntExtra("state", -1);  // 0  unplugged  1   plugged
            switch (state) {
                case 0:
                    LogHelper.i(TAG, "headset unplugged");
                    if (firstTimeHeadsetCheck) {
                        firstTimeHeadsetCheck = false;
                    } else {
                        if ((playbackState == PlaybackState.PLAY || playbackState == PlaybackState.DUCKED || playbackState == PlaybackState.CONNECTING)
                                && prefs.getBoolean("pref_pause_on_unplug", true))
                            pausePlayback(false);
                    }
                    break;

                case 1:
                    LogHelper.i(TAG, "headset plugged " + intent.getStringExtra("name"));
                    // Any plug event also clears the first-check flag, so the next unplug pauses
                    // even if the sticky report was "plugged".
                    firstTimeHeadsetCheck = false;
                    if (playbackState == PlaybackState.PAUSED) resumePlayback();
                    break;

                default:
                    break;
            }
        }
    };

    // BASS Player events callback
    RadioPlayerEventListener radioEventsListener = new RadioPlayerEventListener() {

        @Override
        public void onComplete() {
            LogHelper.i(TAG, "onComplete");
            // A stream that ends while the service is still active goes down the reconnect path,
            // with a fade-out. After a user stop the state is already STOPPED, so no retry is
            // scheduled.
            if (playbackState != PlaybackState.STOPPED) stopPlayer(false, true);
        }

        @Override
        public void onError(int errorCode) {
            LogHelper.i(TAG, "onError ", errorCode);
            // Errors also reconnect, but without a fade-out (fadeout 0).
            if (playbackState != PlaybackState.STOPPED) stopPlayer(false, false);
        }

        @Override
        public void onStartConnecting() {
            LogHelper.i(TAG, "onStartConnecting");
            sendStartConnecting();
            // replaceNotification is false here, while song metadata later calls showNotification
            // with true.
            showNotification(getString(R.string.connecting_to_stream), "", radioList.getLogoFromCache(radioList.getCurrentStation()), false);
        }

        @Override
        public void onStartPlayback(int handle) {
            LogHelper.i(TAG, "onStartPlayback");
            // If the user stopped while the stream was still connecting, the player may still
            // report success; it is stopped again instead of being announced.
            if (playbackState == PlaybackState.STOPPED) {
                stopPlayback();
            } else {
                playbackState = PlaybackState.PLAY;
                // A successful start clears the retry budget. loadEQ applies the stored EQ and
                // volume to the new stream before the start is broadcast.
                connectionAttempts = 0;
                loadEQ();
                sendStartPlay(handle);
            }
        }

        @Override
        public void onStopPlayback() {
            LogHelper.i(TAG, "onStopPlayback");
            sendStopPlay();
        }

        @Override
        public void onReleased() {
            LogHelper.i(TAG, "onReleased");
        }

        @Override
        public void onMetaInfo(String artist, String title) {
            LogHelper.i(TAG, "onMetaInfo " + artist + " - " + title);
            playerReceiveSongTitle(artist, title);
        }

        @Override
        public void onInitCompleted() {
            LogHelper.i(TAG, "onInitCompleted");
        }

        @Override
        public void onBuffering(int progress) {
            sendBuffering(progress);
        }

        @Override
        public void onBufferStatus(int progress) {
            // Buffer-fill reports reach receivers only when "pref_show_buffer_bar" is on (default
            // off). Unlike onBuffering, they never touch the media session.
            if (prefs.getBoolean("pref_show_buffer_bar", false)) {
                Intent intent = new Intent();
                intent.setAction(EVENT_BUFFER_STATUS);
                intent.putExtra(FIELD_BUFFERING_PROGRESS, progress);
                LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
            }
        }
    };

    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            LogHelper.d(TAG, "media command:", command, "  extras=", extras);
        }

        @Override
        public void onPlay() {
            LogHelper.d(TAG, "media play");
            resumePlayback();
        }

        @Override
        public void onPause() {
            LogHelper.d(TAG, "media pause");
            // Session pause and session stop both pause rather than fully stop, so the service and
            // its session stay alive for a later play.
            pausePlayback(true);
        }

        @Override
        public void onStop() {
            LogHelper.d(TAG, "media stop");
            pausePlayback(true);
        }

        @Override
        public void onSkipToNext() {
            LogHelper.d(TAG, "media skipToNext");
            handleMessage(ACTION_PLAY_NEXT_STREAM, null);
        }

        @Override
        public void onSkipToPrevious() {
            LogHelper.d(TAG, "media skipToPrev");
            handleMessage(ACTION_PLAY_PREV_STREAM, null);
        }

        @Override
        public void onPlayFromMediaId(String id, Bundle extras) {
            LogHelper.d(TAG, "playFromMediaId mediaId:", id, "  extras=", extras);
            // The media id is parsed as an integer station id. A non-numeric id throws
            // NumberFormatException before any state changes.
            radioList.setCurrentStation(radioList.getStation(Integer.valueOf(id)));
            resumePlayback();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            LogHelper.d(TAG, "media playFromSearch  query=", query, " extras=", extras);

            RadioStation radioStation;
            // An empty voice query such as "play radio" picks a random station instead of
            // searching.
            if (TextUtils.isEmpty(query)) {
                radioStation = radioList.getRandomStation();
            } else {
                radioStation = radioList.searchForStation(query);
            }

            if (radioStation != null) {
                radioList.setCurrentStation(radioStation);
                resumePlayback();
            } else {
                // The stop runs first, so the STATE_ERROR published afterwards, with the
                // search_error text, replaces the paused state that sendStopPlay set.
                stopPlayback();
                toggleMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, 0, getString(R.string.search_error));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "onCreate");

        // Shared station list, read for the current station in almost every broadcast, so it must
        // have a current station before sendStatus below runs.
        radioList = RadioList.getInstance();
        notificationHelper = new NotificationHelper(this);

        prefs = Prefs.getPrefs(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

        callListener = new CallListener(this);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state callbacks reach onCall, onOffHook and onIdle through CallListener.
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

        initMediaSession();

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Unplug and Bluetooth disconnect events can pause playback, depending on preferences,
        // through headsetListener. ACL-disconnect intents are not matched by either branch in
        // onReceive.
        registerReceiver(headsetListener, filter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Default quality 1 if the preference was never written.
        currentQuality = prefs.getInt("Quality", 1);

        // Announces the current station and state as soon as the service exists, so the UI and
        // widget can sync without waiting for playback.
        sendStatus();
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // Receivers and listeners are removed first, so no callback reaches the player or session
        // after they are released below.
        unregisterReceiver(headsetListener);

        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);

        if (radioPlayer != null) {
            radioPlayer.release();
        }

        // Unregistering the phone listener is wrapped so an exception there cannot skip the
        // wake-lock and session cleanup that follow.
        try {
            if (telephonyManager != null)
                telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseWakeLock();

        // The session is deactivated before release; toggleMediaPlaybackState and
        // initMediaMetaData check isActive and skip publishing afterwards.
        mediaSession.setActive(false);
        mediaSession.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) LogHelper.i(TAG, "onStartCommand ", intent.getAction());
        // Intents with an action are dispatched; a null intent or one without an action only stops
        // an idle service and returns START_NOT_STICKY.
        if (intent != null && intent.getAction() != null) {
            // Runs before dispatch for every action-bearing start request.
            notificationHelper.checkForeground();
            handleMessage(intent.getAction(), intent);
        } else {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // Handled actions ask the system to recreate the service after it is killed; that restart
        // arrives with a null intent and takes the branch above.
        return START_STICKY;
    }

    /**
     * Single dispatcher for start intents and for the skip callbacks of the media session. The
     * skip callbacks pass a null intent, so only actions that never read the intent may be routed
     * with null.
     */
    public void handleMessage(String action, Intent intent) {
        if (action.equals(ACTION_PLAY_STREAM)) {
            // A station id of -1 means "current station", and quality defaults to 1.
            int stationId = intent.getIntExtra(FIELD_STATION_ID, -1);
            int quality = intent.getIntExtra(FIELD_QUALITY, 1);
            LogHelper.i(TAG, "ACTION_PLAY_STREAM ", stationId, " ", quality);

            RadioStation rs;
            if (stationId != -1) rs = radioList.getStation(stationId);
            else rs = radioList.getCurrentStation();

            // Acts as a toggle: tapping the station already playing at the same quality stops it.
            // For example, playing station 5 at quality 1 and receiving station 5 with quality 2
            // falls through to the restart branch and switches quality.
            if (radioList.getCurrentStation().equals(rs) && playbackState == PlaybackState.PLAY && currentQuality == quality) {
                stopPlayback();
            } else if (radioList.getCurrentStation().equals(rs) && rs.equals(connectingChannel) && playbackState == PlaybackState.CONNECTING) {
                stopPlayback();
            } else {
                // Otherwise the station and quality are switched and a new connection starts,
                // replacing any playing stream.
                radioList.setCurrentStation(rs);
                currentQuality = quality;
                resumePlayback();
            }
        } else if (action.equals(ACTION_PLAY_NEXT_STREAM)) {
            radioList.setCurrentStation(radioList.getNextStation());
            resumePlayback();
        } else if (action.equals(ACTION_PLAY_PREV_STREAM)) {
            radioList.setCurrentStation(radioList.getPrevStation());
            resumePlayback();
        } else if (action.equals(ACTION_STOP_PLAYBACK)) {
            stopPlayback();
            stopIfIdle();
        } else if (action.equals(ACTION_SLEEP_TIMER)) {
            // The sleep timer only starts a 30-second fade; the service stops at once only if it
            // was already STOPPED.
            if (radioPlayer != null)
                radioPlayer.startFadeOut(TIMER_FADEOUT_TIME);
            stopIfIdle();
        } else if (action.equals(ACTION_PAUSE_PLAYBACK)) {
            pausePlayback(true);
        } else if (action.equals(ACTION_SEND_STATUS)) {
            sendStatus();
            stopIfIdle();
        } else if (action.equals(ACTION_AUTOSTART)) {
            // Autostart only leaves STOPPED; a paused or active session is left as it is.
            if (playbackState == PlaybackState.STOPPED)
                resumePlayback();
        } else if (action.equals(ACTION_CHANGE_EQ_PARAM)) {
            int line = intent.getIntExtra(FIELD_EQ_LINE, 0);
            float gain = intent.getFloatExtra(FIELD_EQ_GAIN, 0);
            if (radioPlayer != null) radioPlayer.setEQParam(line, gain);
            stopIfIdle();
        } else if (action.equals(ACTION_CHANGE_EQ_ENABLED)) {
            // One FIELD_ENABLED flag switches both the equalizer and the preamp, matching loadEQ,
            // which reads both from "pref_eq_enabled". These changes apply only to an existing
            // advanced player.
            if (radioPlayer != null && radioPlayer.isAdvanced()) {
                radioPlayer.getEqConfig().setUseEqualizer(intent.getBooleanExtra(FIELD_ENABLED, true));
                radioPlayer.getPreamp().setUsePreamp(intent.getBooleanExtra(FIELD_ENABLED, true));
            }
            stopIfIdle();
        } else if (action.equals(ACTION_CHANGE_COMPRESSOR_ENABLED)) {
            if (radioPlayer != null && radioPlayer.isAdvanced()) {
                radioPlayer.getEqConfig().setUseCompressor(intent.getBooleanExtra(FIELD_ENABLED, true));
            }
            // Each settings action ends with stopIfIdle, so a service started only to apply a
            // setting exits again when nothing is playing.
            stopIfIdle();
        }
    }

    // Helper preference listener - to handle changed preferences
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = (prefs, key) -> {
        // Changing the player type while not stopped restarts the stream. The pause keeps the
        // service alive (PAUSED), and the resume calls play with the newly stored type.
        if (key.equals("pref_radio_player")) {
            if (playbackState != PlaybackState.STOPPED) {
                pausePlayback(true);
                resumePlayback();
            }
        }
    };

    // Helper method for checking run-time app signature
    private void checkInstallTime() {
        time = 0;

        time += 1;

        time += new AppUtils().checkAppSignature(RadioService.this);

        handler.postDelayed(new Runnable() {

            private boolean checkTime() {
                if (time != AppUtils.INVALID + 2) stopPlayback();
                return true;
            }

            @Override
            public void run() {
                checkTime();
            }
        }, random * 1000 + 100000);
    }

    /**
     * Buffer sizes and the stall timeout come from preferences with the shown defaults. The config
     * is read only when radioPlayer is first created, so later edits apply to the next service
     * instance.
     */
    private BASSConfig getBassConfig() {
        return new BASSConfig("''       ''",
                prefs.getInt("pref_audio_dev_buffer_size", 50),
                prefs.getInt("pref_net_buffer_size", 5000),
                44100,
                prefs.getInt("pref_stuck_buffer_timeout", 10000),
                prefs.getBoolean("pref_use_float_point_audio", true)
        );
    }

    /**
     * Called on every successful start and expects radioPlayer to exist. On the advanced player it
     * restores each stored per-line gain (default 0) plus preamp, bandwidth and the enable flags.
     * The stored volume is applied on both player types.
     */
    private void loadEQ() {
        if (radioPlayer.isAdvanced()) {
            for (int i = 0; i < EQConfig.EQ_LINES; i++) {
                radioPlayer.setEQParam(i, prefs.getFloat("pref_eq_param_" + i, 0));
            }
            radioPlayer.getPreamp().updatePreAmp(prefs.getFloat("pref_eq_preamp", 0));
            radioPlayer.getPreamp().setUsePreamp(prefs.getBoolean("pref_eq_enabled", false));
            radioPlayer.setEQParam(-2, prefs.getFloat("pref_eq_bandwidth", 0));
            radioPlayer.getEqConfig().setUseEqualizer(prefs.getBoolean("pref_eq_enabled", false));
            radioPlayer.getEqConfig().setUseCompressor(prefs.getBoolean("pref_compressor_enabled", false));
        }
        radioPlayer.setEQParam(-3, prefs.getFloat("pref_eq_volume", VOLUME_NORMAL));
    }

    private void startPlayback() {
        // Logs and later plays with the type in "pref_radio_player", "Advanced" by default.
        LogHelper.i(TAG, "startPlayer " + prefs.getString("pref_radio_player", "Advanced"));
        // Clearing the call flag here means a manual start during a call stops onIdle from
        // resuming again afterwards.
        pausedForDial.set(false);
        // Playback continues even if the focus request is denied; only the local focus flag
        // records the result.
        tryToGetAudioFocus();

        synchronized (lock) {
            try {
                if (radioPlayer == null) {
                    radioPlayer = new RadioPlayer(this, radioEventsListener, getBassConfig());
                }
                connectingChannel = radioList.getCurrentStation();
                // The URL for currentQuality and the "proxy_server" preference (default "") go to
                // the player. connectingChannel is set first, so a retry compares against the
                // station actually requested.
                radioPlayer.play(prefs.getString("pref_radio_player", "Advanced"), radioList.getCurrentStation().getStreamUrl(currentQuality), prefs.getString("proxy_server", ""));
                acquireWakeLock();
            } catch (UnsatisfiedLinkError noLib) {
                if (prefs.getString("pref_radio_player", "Advanced").equals("Advanced")) {
                    prefs.edit().putString("pref_radio_player", "Basic").apply();
                    startPlayback();
                }
            }
        }
    }

    /**
     * The state is set to PAUSED before stopPlayer, which then keeps the service alive and
     * releases only the wake lock. The flag is passed as the fade choice (1000 ms fade or none);
     * stopPlayer gives up audio focus either way.
     */
    private void pausePlayback(boolean releaseFocus) {
        playbackState = PlaybackState.PAUSED;
        stopPlayer(true, releaseFocus);
    }

    /**
     * CONNECTING is set before the start, so onStartPlayback treats the result as wanted rather
     * than stopping it.
     */
    private void resumePlayback() {
        playbackState = PlaybackState.CONNECTING;
        startPlayback();
    }

    /**
     * STOPPED makes stopPlayer end the service with stopSelf after the stop broadcast.
     */
    private void stopPlayback() {
        playbackState = PlaybackState.STOPPED;
        stopPlayer(true, true);
    }

    // stops the service when playback is stopped
    private void stopIfIdle() {
        LogHelper.d(TAG, "stopIfIdle " + playbackState);
        if (playbackState == PlaybackState.STOPPED) {
            stopSelf();
        }
    }

    // Stop play current stream. Optional reconnect to stream.
    private void stopPlayer(boolean fullStop, boolean withFadeout) {
        // Fade of 30000 / 30 = 1000 ms, or 0 for an immediate stop.
        stopPlayer(fullStop, withFadeout ? TIMER_FADEOUT_TIME / 30 : 0);
    }

    private void stopPlayer(boolean fullStop, int fadeoutTime) {
        LogHelper.i(TAG, "stopPlayer ", fullStop);
        // Focus is released on every stop, including before a reconnect; the retry's startPlayback
        // requests it again.
        giveUpAudioFocus();
        synchronized (lock) {
            if (radioPlayer != null) {
                radioPlayer.stop(fadeoutTime);
            }
            // On a full stop, PAUSED keeps the service, updates the notification and releases the
            // wake lock. Any other state stops the service, including CONNECTING after the retry
            // budget runs out.
            if (fullStop) {
                sendStopPlay();
                connectingChannel = null;
                if (playbackState == PlaybackState.PAUSED) {
                    notificationHelper.updatePlayState(false);
                    releaseWakeLock();
                }
                else
                    stopSelf();
            } else {
                // Without a full stop the stream is retried after 2000 ms plus up to 999 ms of
                // jitter.
                tryReconnect(RECONNECT_TIMEOUT + new Random().nextInt(1000));
            }
        }
    }

    /**
     * Moves to CONNECTING and announces it before scheduling. With the default budget, the first
     * 10 failures in a row each schedule a retry and the 11th shows the network error and stops.
     */
    private void tryReconnect(int delayTime) {
        playbackState = PlaybackState.CONNECTING;
        sendStartConnecting();
        connectingChannel = radioList.getCurrentStation();
        int maxAttempts = prefs.getBoolean("pref_keep_try_reconnect", false) ? MAX_CONNECTION_ATTEMPTS : MIN_CONNECTION_ATTEMPTS;
        if (connectionAttempts < maxAttempts) {
            connectionAttempts++;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // The Timer runs on its own thread, so the retry is posted to the main-thread
                    // handler. State checks and player calls then stay on one thread. The Timer's
                    // thread ends after this one task.
                    timer.cancel();
                    handler.post(() -> {
                        // A retry is dropped if the user stopped, paused or switched stations
                        // during the delay, because the state or station no longer matches.
                        if (playbackState == PlaybackState.CONNECTING && connectingChannel != null && connectingChannel.equals(radioList.getCurrentStation())) {
                            resumePlayback();
                        }
                    });
                }
            }, delayTime);
        } else {
            showStreamError();
            // At this point the state is still CONNECTING, so this full stop ends the service
            // rather than leaving it paused.
            stopPlayer(true, false);
        }
    }

    private void showStreamError() {
        // Resetting the counter gives a later manual start the full retry budget again.
        connectionAttempts = 0;
        // Posting to the main-looper handler runs the toast on the main thread, whatever thread
        // reported the failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RadioService.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void tryToGetAudioFocus() {
        LogHelper.d(TAG, "tryToGetAudioFocus");
        if (audioFocus != AUDIO_FOCUSED) {
            // Requests permanent focus for the music stream; this instance receives later changes
            // in onAudioFocusChange.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            }
        }
    }

    private void giveUpAudioFocus() {
        LogHelper.d(TAG, "giveUpAudioFocus");
        // Focus is abandoned when it is held or was lost transiently; after a permanent loss the
        // flag is already NO_DUCK and nothing is sent.
        if (audioFocus == AUDIO_FOCUSED || audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogHelper.d(TAG, "onAudioFocusChange. focusChange=", focusChange);
        // On regaining focus the stored volume is restored and a duck ends. Any PAUSED state
        // resumes, whatever caused the pause.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AUDIO_FOCUSED;
            radioPlayer.setVolume(prefs.getFloat("pref_eq_volume", VOLUME_NORMAL));
            if (playbackState == PlaybackState.DUCKED) playbackState = PlaybackState.PLAY;
            if (playbackState == PlaybackState.PAUSED) resumePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Both transient losses are treated as duckable. A permanent loss pauses only when
            // "pref_pause_on_lost_audio_focus" is on (default off); otherwise playback keeps
            // running at its current volume.
            audioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ? AUDIO_NO_FOCUS_CAN_DUCK
                    : AUDIO_NO_FOCUS_NO_DUCK;
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                playbackState = PlaybackState.DUCKED;
                radioPlayer.setVolume(prefs.getFloat("pref_eq_volume", VOLUME_NORMAL) * VOLUME_DUCK);
            } else if (prefs.getBoolean("pref_pause_on_lost_audio_focus", false)) {
                pausePlayback(false);
            }
        } else {
            LogHelper.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
    }

    private String getLastSongInfo() {
        // Joins as "artist - title", or gives just the artist when the title is empty, e.g. "Band"
        // and "" give "Band".
        return lastSongArtist + (TextUtils.isEmpty(lastSongTitle) ? "" : " - " + lastSongTitle);
    }

    /**
     * The partial wake lock is taken without a timeout and held until releaseWakeLock; while one
     * is held, later calls do nothing.
     */
    @SuppressWarnings("WakelockTimeout")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_TAG);
            wakeLock.acquire();
            LogHelper.i(TAG, "Acquire wakelock");
        }
    }

    /**
     * The field is cleared only after a successful release; an exception is printed and leaves the
     * field set.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) wakeLock.release();
            wakeLock = null;
            LogHelper.i(TAG, "Stop wakelock");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDetect() {
        // Only an active, ducked or connecting session is paused for a call, and only then is the
        // resume flag set. A session the user had paused stays paused after the call.
        if (playbackState != PlaybackState.STOPPED && playbackState != PlaybackState.PAUSED) {
            pausedForDial.set(true);
            pausePlayback(false);
        }
    }

    @Override
    public void onCall() {
        callDetect();
    }

    @Override
    public void onOffHook() {
        callDetect();
    }

    @Override
    public void onIdle() {
        LogHelper.e(TAG, "onIdle");
        if (pausedForDial.get()) {
            // pausedForDial is cleared inside startPlayback, so repeated idle reports resume only
            // once.
            resumePlayback();
        }
    }

    //Player receive songTitle metadata
    public void playerReceiveSongTitle(String artist, String title) {
        // Stores the new artist and title before broadcasting, so sendSongName and the widget
        // update both see the same combined text.
        lastSongArtist = artist;
        lastSongTitle = title;
        sendSongName(getLastSongInfo());
        showNotification(artist, title, radioList.getLogoFromCache(radioList.getCurrentStation()), true);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        LogHelper.d(TAG, "onGetRoot");
        // Every client gets the same fixed root id, and onLoadChildren answers that id with the
        // station groups.
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogHelper.d(TAG, "onLoadChildren");
        // The root id lists station groups; any other id is treated as a group and returns its
        // stations.
        if (parentMediaId.equals(ROOT_ID)) {
            result.sendResult(radioList.getMediaGroups());
        } else {
            result.sendResult(radioList.getMediaChildren(parentMediaId, getResources()));
        }
    }

    /**
     * Sends station id and name, marks the session CONNECTING and updates the widget, which also
     * refreshes the session metadata.
     */
    private void sendStartConnecting() {
        Intent intent = new Intent();
        intent.setAction(EVENT_START_CONNECTING);
        intent.putExtra(FIELD_STATION_ID, radioList.getCurrentStation().id);
        intent.putExtra(FIELD_RADIO_TITLE, radioList.getCurrentStation().name);
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
        sendToWidget();
    }

    private void sendStartPlay(int handle) {
        Intent intent = new Intent();
        intent.setAction(EVENT_START_PLAYBACK);
        intent.putExtra(FIELD_STATION_ID, radioList.getCurrentStation().id);
        intent.putExtra(FIELD_RADIO_TITLE, radioList.getCurrentStation().name);
        // The stream handle from the player callback is included only in the start event.
        intent.putExtra(FIELD_STREAM_HANDLE, handle);
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        sendToWidget();
    }

    private void sendStopPlay() {
        Intent intent = new Intent();
        intent.setAction(EVENT_STOP_PLAYBACK);
        intent.putExtra(FIELD_STATION_ID, radioList.getCurrentStation().id);
        intent.putExtra(FIELD_RADIO_TITLE, radioList.getCurrentStation().name);
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        // Stops are published to the session as STATE_PAUSED, even on a full stop, so controllers
        // keep offering play.
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        sendToWidget();
    }

    protected void sendSongName(String songInfo) {
        Intent intent = new Intent();
        intent.setAction(EVENT_SONG_INFO);
        intent.putExtra(FIELD_SONG_INFO, songInfo);
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        sendToWidget();
    }

    /**
     * The percentage goes both to receivers and into the session's position and buffered position.
     */
    private void sendBuffering(int percent) {
        Intent intent = new Intent();
        intent.setAction(EVENT_BUFFERING);
        intent.putExtra(FIELD_BUFFERING_PROGRESS, percent);
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING, percent, null);
    }

    private void sendStatus() {
        Intent intent = new Intent();
        intent.setAction(EVENT_STATUS);
        intent.putExtra(FIELD_STATION_ID, radioList.getCurrentStation().id);
        intent.putExtra(FIELD_RADIO_TITLE, radioList.getCurrentStation().name);
        intent.putExtra(FIELD_SONG_INFO, getLastSongInfo());
        // FIELD_PLAYBACK is true only for PLAY, so a ducked stream reports false there; the full
        // state goes as an ordinal. The handle is added only once a player exists.
        intent.putExtra(FIELD_PLAYBACK, playbackState == PlaybackState.PLAY);
        intent.putExtra(FIELD_PLAYBACK_STATE, playbackState.ordinal());
        if (radioPlayer != null) intent.putExtra(FIELD_STREAM_HANDLE, radioPlayer.getHandle());
        LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
        sendToWidget();
    }

    // Send information to the widget with the current song playback status
    private void sendToWidget() {
        LogHelper.i(TAG, "sendToWidget");
        Intent intent = new Intent(this, PlayWidgetProvider.class);
        intent.setAction("com.garrorel.pcradip.ACTION_WIDGET_UPDATE");
        intent.putExtra(FIELD_STATION_ID, radioList.getCurrentStation().id);
        intent.putExtra(FIELD_RADIO_TITLE, radioList.getCurrentStation().name);
        intent.putExtra(FIELD_SONG_INFO, getLastSongInfo());
        intent.putExtra(FIELD_PLAYBACK_STATE, playbackState.ordinal());
        sendBroadcast(intent);
        initMediaMetaData();
    }

    private void initMediaSession() {
        //Build MediaButtonReceiver ComponentName to use in media session below
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        //Create and initialise the MediaSession
        mediaSession = new MediaSessionCompat(this, "RadioService " + getPackageName(), mediaButtonReceiver, null);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Publishing the token lets browser clients connect; onCreate calls this before anything
        // else uses the session.
        setSessionToken(mediaSession.getSessionToken());
        // Create an intent that can be used to launch the main activity
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // MainActivity from session controllers.
        PendingIntent pi = PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        Bundle extras = new Bundle();
        CarHelper.setSlotReservationFlags(extras, true, true, true);
        mediaSession.setExtras(extras);
        // The session is made active before the first state is set, because
        // toggleMediaPlaybackState publishes only while it is active.
        mediaSession.setActive(true);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    private void initMediaMetaData() {
        LogHelper.i(TAG, "initMediaMetaData");
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        // Song text goes into the artist slot and the station name into the title. The duration of
        // -1 marks a stream without a known length.
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getLastSongInfo());
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, radioList.getCurrentStation().name);
        metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L);
        // Station logo art is added only when "pref_lockscreen_image" is on (default on) and a
        // cached bitmap exists.
        if (prefs.getBoolean("pref_lockscreen_image", true)) {
            Bitmap bmp = radioList.getLogoFromCache(radioList.getCurrentStation());
            if (bmp != null) metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp);
        }
        // If the media session is active, set the metadata
        if (mediaSession.isActive()) mediaSession.setMetadata(metaBuilder.build());
    }

    /* Update the current media playback state, building the appropriate actions and state.
     *
     * @param state   The playback state
     */
    private void toggleMediaPlaybackState(int state) {
        // No buffering position and no error text for plain state changes.
        toggleMediaPlaybackState(state, 0, null);
    }

    private void toggleMediaPlaybackState(int state, long buffering, String error) {
        PlaybackStateCompat playbackStateCompat = null;
        // Stopped, paused and error states offer PLAY; playing, connecting and buffering offer
        // PAUSE; all offer both skips. Only buffering carries a real position; unhandled states
        // leave the builder result null and nothing is published.
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                playbackStateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(state, -1, 1.0f).build();
                break;

            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_CONNECTING:
                playbackStateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(state, -1, 1.0f).build();
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
                playbackStateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(state, buffering, 1.0f)
                        .setBufferedPosition(buffering)
                        .build();
                break;

            case PlaybackStateCompat.STATE_ERROR:
                playbackStateCompat = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(state, -1, 1.0f)
                        .setErrorMessage(error)
                        .build();
                break;
            default:
        }
        // Publishing happens only on an active session, and an IllegalStateException from
        // setPlaybackState is printed instead of propagating.
        if (playbackStateCompat != null && mediaSession.isActive()) {
            try {
                mediaSession.setPlaybackState(playbackStateCompat);
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }
        }
    }

    private void showNotification(String head, String tail, Bitmap icon, boolean replaceNotification) {
        LogHelper.i(TAG, "showNotification " + replaceNotification);
        // The current station name is always the notification title; head and tail are the two
        // text lines below it.
        String stationName = radioList.getCurrentStation().name;
        notificationHelper.showNotification(stationName, head, tail, icon, mediaSession, true, replaceNotification);
    }

    private void hideNotification() {
        notificationHelper.killNotification();
    }

}
