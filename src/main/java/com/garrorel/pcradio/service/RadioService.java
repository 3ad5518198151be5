/*
 * Runs radio playback in the background. Intents, media-session transport callbacks, headset
 * events and phone-call events all lead to startPlayback, pausePlayback or stopPlayback. These set
 * playerState and then drive one lazily created AudioPlayer under a static lock. The player
 * reports back through playerEvents: a successful start becomes PLAY and saves the channel id,
 * while errors or stream end schedule a delayed reconnect with a limited number of retries. Each
 * state change is sent out as EVENT_ broadcasts, a widget update and the media session's playback
 * state and metadata. Audio focus and a partial wake lock are taken on start and given up on stop.
 */
package com.garrorel.pcradio.service;

import android.app.PendingIntent;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import aq.CacheKeys;
import aq.AppLogger;
import aq.MediaExtras;
import aq.PhoneListener;
import aq.PlayerCallback;

import ao.Equalizer;
import ao.PlayerConfig;
import ar.AudioPlayer;
import ar.PlayerEvents;

import com.garrorel.pcradio.AppConfig;
import com.garrorel.pcradio.AppPreferences;
import com.garrorel.pcradio.RadioActivity;
import com.garrorel.pcradio.data.RadioChannel;
import com.garrorel.pcradio.data.RadioList;
import com.garrorel.pcradio.widget.PlayWidgetProvider;
import com.garrorel.pcradip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;

/**
 * Besides the media browser role, this class receives audio focus changes and implements the
 * call-state hooks onRinging, onOffHook and onIdle, which pause playback during a call and resume
 * it afterwards.
 */
public class RadioService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, PlayerCallback {

    /**
     * Actions accepted by onStartCommand and dispatched in handleAction; ACTION_PLAY_STREAM reads
     * the "channelId" and "quality" extras, and the equalizer actions read "eqLine", "eqGain" or
     * "enabled".
     */
    public final static String ACTION_PLAY_STREAM = AppConfig.PACKAGE_NAME + ".ACTION_PLAY_STREAM";
    public final static String ACTION_AUTOSTART = AppConfig.PACKAGE_NAME + ".ACTION_AUTOSTART";
    public final static String ACTION_PLAY_NEXT_STREAM = AppConfig.PACKAGE_NAME + ".ACTION_PLAY_NEXT_STREAM";
    public final static String ACTION_PLAY_PREV_STREAM = AppConfig.PACKAGE_NAME + ".ACTION_PLAY_PREV_STREAM";
    /**
     * These four action strings carry an extra ".pcradio" segment after the package name, unlike
     * the others, so senders must use the constants rather than build the strings by hand.
     */
    public final static String ACTION_STOP_PLAYBACK = AppConfig.PACKAGE_NAME + ".pcradio.ACTION_STOP_PLAYBACK";
    public final static String ACTION_PAUSE_PLAYBACK = AppConfig.PACKAGE_NAME + ".pcradio.ACTION_PAUSE_PLAYBACK";
    public final static String ACTION_SEND_STATUS = AppConfig.PACKAGE_NAME + ".pcradio.ACTION_SEND_STATUS";
    public final static String ACTION_CHANGE_EQ_PARAM = AppConfig.PACKAGE_NAME + ".pcradio.ACTION_CHANGE_EQ_PARAM";
    public final static String ACTION_CHANGE_EQ_ENABLED = AppConfig.PACKAGE_NAME + ".pcradio.ACTION_CHANGE_EQ_ENABLED";
    public final static String ACTION_CHANGE_COMPRESSOR_ENABLED = AppConfig.PACKAGE_NAME + ".ACTION_CHANGE_COMPRESSOR_ENABLED";

    /**
     * State reports sent with sendBroadcast; most carry "channelId" and "radioTitle",
     * EVENT_SONG_INFO carries "songInfo", and EVENT_BUFFERING carries a long "buffering"
     * percentage.
     */
    public final static String EVENT_START_PLAYBACK = AppConfig.PACKAGE_NAME + ".EVENT_START_PLAYBACK";
    public final static String EVENT_STOP_PLAYBACK = AppConfig.PACKAGE_NAME + ".EVENT_STOP_PLAYBACK";
    public final static String EVENT_SONG_INFO = AppConfig.PACKAGE_NAME + ".EVENT_SONG_INFO";
    public final static String EVENT_STATUS = AppConfig.PACKAGE_NAME + ".EVENT_STATUS";
    public final static String EVENT_ERROR = AppConfig.PACKAGE_NAME + ".EVENT_ERROR";
    public final static String EVENT_START_CONNECTING = AppConfig.PACKAGE_NAME + ".EVENT_START_CONNECTING";
    public final static String EVENT_BUFFERING = AppConfig.PACKAGE_NAME + ".EVENT_BUFFERING";

    /**
     * Reconnect limits used by scheduleConnect: 5 attempts normally, 150 when
     * pref_keep_try_connect is on, which is its default.
     */
    private final static int MAX_RETRY_COUNT = 5;
    private final static int MAX_RETRY_COUNT_ALWAYS = 150;

    // Audio focus states
    private final static int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /**
     * CAN_DUCK is set for both transient focus losses in onAudioFocusChange; FOCUSED is set only
     * when a request is granted or focus is gained.
     */
    private final static int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private final static int AUDIO_FOCUSED = 2;

    /**
     * CONNECTING covers the time from startPlayback until onStartPlayback and also the wait for a
     * scheduled retry; DUCKED means playing at lowered volume after a transient focus loss.
     */
    public enum PlayerState {
        PLAY, STOPPED, DUCKED, PAUSED, CONNECTING,
    }

    static String TAG = "RadioService";
    static boolean debugEnabled = true;

    /**
     * Static monitor that guards player creation, play and stop in startPlayer and stopPlayer.
     */
    private final static Object LOCK = new Object();
    /**
     * Being static, these values are shared by every instance in the process and keep their values
     * when the service is destroyed and created again.
     */
    private static RadioChannel currentChannel = null;
    /**
     * The channel a start or retry was issued for; it is compared by reference with currentChannel
     * to drop stale retries and to spot a second request for a channel that is still connecting.
     */
    private static RadioChannel connectingChannel = null;
    /**
     * Counts consecutive reconnect attempts; reset to 0 on successful playback and when the
     * network error is shown.
     */
    private static int retryCount = 0;

    // notification manages a notification in status bar
    Notifier notifier;

    /**
     * A Handler built without a Looper binds to the thread that creates the service, the main
     * thread, so retries and toasts posted here run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set when a phone call interrupts playback, read by onIdle to resume, and cleared by every
     * startPlayer.
     */
    private final AtomicBoolean resumeAfterIdle = new AtomicBoolean(false);

    private SharedPreferences preferences;
    private PhoneListener phoneListener;
    private TelephonyManager telephonyManager;
    private PowerManager.WakeLock wakeLock;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;

    private AudioPlayer player;
    /**
     * Stream quality passed to getStream; restored from the "Quality" preference in
     * loadLastChannel and replaced by the extra of ACTION_PLAY_STREAM.
     */
    private int quality = RadioList.QUALITY_MED;

    /**
     * Last "artist - title" text built by updateMetaInfo; empty until the first metadata arrives.
     */
    private String songInfo = "";
    private int focusState = AUDIO_NO_FOCUS_NO_DUCK;
    private int randomDelay = new Random().nextInt(300);
    PlayerState playerState = PlayerState.STOPPED;

    ComponentName mediaButtonComponent;

    // region Bluetooth headset support

    // Indicates whether headset is connected
    boolean headsetConnected = false;

    /**
     * Registered in onCreate for wired headset plug and Bluetooth headset connection events; a
     * disconnect stops playback only if a connection was seen earlier and pref_pause_on_unplug is
     * true, its default. headsetConnected is set here on connect and cleared only in onCreate.
     */
    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        private void handleBluetoothState(Context context, Intent intent) {
            // A missing state extra is read as disconnected.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            switch (state) {
                case BluetoothHeadset.STATE_CONNECTED:   // Headset connected
                    AppLogger.debug(TAG, "headset plugged " + intent.getStringExtra("name"));
                    headsetConnected = true;
                    break;
                case BluetoothHeadset.STATE_DISCONNECTED:
                    AppLogger.debug(TAG, "headset unplugged");
                    if (headsetConnected && preferences.getBoolean("pref_pause_on_unplug", true)) {
                        // stopPlayback sets STOPPED, so stopPlayer ends by calling stopSelf.
                        stopPlayback();
                    }
                    break;
            }
        }

        private void handleHeadsetPlug(Context context, Intent intent){
            // For the wired plug broadcast, 0 means unplugged and 1 plugged; the -1 default for a
            // missing extra matches no case and is ignored.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    AppLogger.debug(TAG, "headset unplugged");
                    if (headsetConnected && preferences.getBoolean("pref_pause_on_unplug", true)) {
                        stopPlayback();
                    }
                    break;
                case 1:
                    AppLogger.debug(TAG, "headset plugged " + intent.getStringExtra("name"));
                    headsetConnected = true;
                    break;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action))
                return;

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                handleHeadsetPlug(context, intent);
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                handleBluetoothState(context, intent);
            }
        }
    };

    // endregion

    // region Media session callback

    MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        // Transport callbacks from media controllers, the lock screen and media buttons, all
        // mapped onto the same start, pause and skip paths as intents.
        @Override
        public void onPlay() {
            AppLogger.verbose(TAG, "media play");
            startPlayback();
        }

        @Override
        public void onPause() {
            AppLogger.verbose(TAG, "media pause");
            pausePlayback();
        }

        // Stop is handled as a pause, so stopPlayer takes the PAUSED branch and the service keeps
        // running instead of calling stopSelf.
        @Override
        public void onStop() {
            AppLogger.verbose(TAG, "media stop");
            pausePlayback();
        }

        @Override
        public void onSkipToNext() {
            AppLogger.verbose(TAG, "media skipToNext");
            // A null intent is passed; the next and previous branches of handleAction do not read
            // it.
            handleAction(ACTION_PLAY_NEXT_STREAM, null);
        }

        @Override
        public void onSkipToPrevious() {
            AppLogger.verbose(TAG, "media skipToPrev");
            handleAction(ACTION_PLAY_PREV_STREAM, null);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            AppLogger.verbose(TAG, "playFromMediaId mediaId:", mediaId, "  extras=", extras);
            // The media id is parsed as an integer channel id, so a non-numeric id throws
            // NumberFormatException here; a null lookup result makes startPlayer throw inside its
            // try block, which ends in stopPlayback.
            currentChannel = RadioList.getInstance().getChannel(Integer.valueOf(mediaId));
            startPlayback();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            AppLogger.verbose(TAG, "media playFromSearch  query=", query, " extras=", extras);

            RadioChannel channel;

            // An empty query plays a random channel; otherwise the channel list is searched.
            if (TextUtils.isEmpty(query)) {
                channel = RadioList.getInstance().getRandomChannel();
            } else {
                channel = RadioList.getInstance().searchForChannel(query);
            }

            if (channel != null) {
                currentChannel = channel;
                startPlayback();
            } else {
                // If could not find anything, simulate that user clicked the stop button
                stopPlayback();
                // Set after stopPlayback because stopping publishes a PAUSED session state; this
                // call replaces it with an error carrying the search message.
                updatePlaybackState(STATE_ERROR, 0, getString(R.string.search_error));
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            AppLogger.verbose(TAG, "media command:", command, "  extras=", extras);
        }
    };

    // endregion

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.verbose(TAG, "onCreate");

        preferences = AppPreferences.get(this);
        // The listener is built with this service and registered for call-state changes on the
        // next lines.
        phoneListener = new PhoneListener(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Listens for telephony events such as incoming calls, etc...
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Start a new MediaSession
        initMediaSession();

        notifier = new Notifier(this);

        // Подключаем широковещательные приемники для событий
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Cleared before registering the receiver so an unplug event needs a fresh connect event
        // to stop playback.
        headsetConnected = false;
        registerReceiver(headsetReceiver, filter);
        // Must be set before any start, since requestAudioFocus and abandonAudioFocus use it.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Runs before loadLastChannel, so in a fresh process currentChannel is null and nothing is
        // sent; if the static channel survived an earlier instance, its status is broadcast.
        broadcastStatus();
        loadLastChannel();
    }

    @Override
    public void onDestroy() {
        // Releases in reverse order of setup: receiver, player, phone listener, wake lock, then
        // the media session.
        AppLogger.verbose(TAG, "onDestroy");

        // Отключаем приемники
        unregisterReceiver(headsetReceiver);

        // Shutdown player, release resources
        if (player != null)
            player.release();

        // Stop listening for incoming calls
        try {
            // LISTEN_NONE unregisters the phone listener; any exception is printed so the rest of
            // the shutdown still runs.
            if (telephonyManager != null)
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Release the wake lock used during playback
        releaseWakeLock();

        // Release resources allocated for the Media Session
        mediaSession.setActive(false);
        // The session is deactivated before release so controllers stop seeing it as active.
        mediaSession.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or one without an action does nothing and asks not to be restarted; any
        // other action is handled and returns START_STICKY.
        if (intent == null || intent.getAction() == null)
            return START_NOT_STICKY;

        handleAction(intent.getAction(), intent);

        return START_STICKY;
    }

    private void initMediaSession() {

        // Media button events are routed to MediaButtonIntentReceiver through this component.
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        // create a MediaSessionCompat
        mediaSession = new MediaSessionCompat(this, "RadioService " + getPackageName(), mediaButtonComponent, null);

        // Hook up MediaSession callbacks to playback commands
        mediaSession.setCallback(mediaCallback);

        // Indicate this session can handle transport control commands
        // issued from the constroller.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Set the session's token so that client activities can communicate
        // with it.
        setSessionToken(mediaSession.getSessionToken());

        Context context = getApplicationContext();

        Intent intent = new Intent(context, RadioActivity.class);
        // Tapping the session's UI opens RadioActivity; FLAG_UPDATE_CURRENT reuses an existing
        // PendingIntent with request code 99 and updates it.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mediaSession.setSessionActivity(pi);

        // Extras that can be used to modify the lock screen widget UI and/or the
        // notification's UI, if a custom UI is provided.
        Bundle extras = new Bundle();
        MediaExtras.apply(extras, true, true, true);
        mediaSession.setExtras(extras);

        // Set the session active
        mediaSession.setActive(true);

        // Initial playback state
        setPlaybackStatus(STATE_STOPPED);
    }

    /**
     * Maps a status to the transport actions offered: Play in stopped, paused and error states,
     * Pause in playing, buffering and connecting states, and previous and next in all of them.
     * Position is used only for buffering, where it holds a percentage, and the error text only
     * for STATE_ERROR; any other status leaves the session state unchanged.
     */
    private void updatePlaybackState(int status, long position, String error) {
        PlaybackStateCompat state = null;

        switch (status) {
            case STATE_STOPPED:
            case STATE_PAUSED:
                state = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(status, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .build();
                break;

            case STATE_PLAYING:
                state = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(status, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .build();
                break;

            case STATE_BUFFERING:
                // The buffering progress is reported as both position and buffered position
                state = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(status, position, 1.0f)
                        .setBufferedPosition(position)
                        .build();
                break;

            case STATE_ERROR:
                state = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(status, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .setErrorMessage(error)
                        .build();
                break;

            case STATE_CONNECTING:
                state = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .setState(status, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .build();
                break;
        }

        if (state != null) {
            mediaSession.setPlaybackState(state);
        }
    }

    /**
     * Shortcut for states that need no position or error text.
     */
    private void setPlaybackStatus(int status) {
        updatePlaybackState(status, 0, null);
    }

    /**
     * Sends the widget a broadcast with title, song text and logo URL, which is empty when no
     * channel is set. It then loads the logo from the ImageLoader disk cache, falls back to the
     * launcher icon when decoding fails, and pushes all of it as session metadata, so every widget
     * update also refreshes the metadata.
     */
    private void updateWidget(String text, String songInfo) {
        Intent updateIntent = new Intent(this, PlayWidgetProvider.class);
        updateIntent.setAction("com.garrorel.pcradio.ACTION_WIDGET_UPDATE");
        updateIntent.putExtra("radioTitle", text);
        updateIntent.putExtra("songInfo", songInfo);
        String logoUrl = "";
        if (currentChannel != null)
            logoUrl = currentChannel.logo;
        updateIntent.putExtra("logo", logoUrl);
        sendBroadcast(updateIntent);

        String imagePath = ImageLoader.getInstance().getDiskCache().get(logoUrl).getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        updateMetadata(songInfo, text, bitmap);
    }

    /**
     * Callers pass the song text as artist and the channel or app name as title; album art is set
     * only when pref_lockscreen_notification is true, its default being false, and otherwise
     * explicitly set to null.
     */
    private void updateMetadata(String artist, String title, Bitmap bitmap) {
        AppLogger.debug(TAG, "Update Meta " + artist + " " + title);

        // Create the base builder.
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        metaBuilder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        // The duration is stored as -1.
        metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1l);
        if (preferences.getBoolean("pref_lockscreen_notification", false))
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        else
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        mediaSession.setMetadata(metaBuilder.build());
    }

    /**
     * For percent 42 this broadcasts buffering=42, shows the connecting text followed by "42%" on
     * the widget and sets the session to STATE_BUFFERING at position 42; without a current channel
     * nothing happens.
     */
    private void showBuffering(long percent) {
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.setAction(EVENT_BUFFERING);
            intent.putExtra("buffering", percent);
            sendBroadcast(intent);
            updateWidget(currentChannel.name, getString(R.string.connecting_to_stream) + percent + "%");

            updatePlaybackState(STATE_BUFFERING, percent, null);
        }
    }

    /**
     * Requires a non-null currentChannel, which is dereferenced without a check. With
     * pref_load_images on, its default, the cached logo or the launcher icon is used; otherwise
     * CacheKeys builds a bitmap from the channel name. The notification title is always the
     * channel name.
     */
    private void updateNotification(String radioTitle, String songInfo) {
        Bitmap bitmap = null;
        if (preferences.getBoolean("pref_load_images", true)) {

            String imagePath = ImageLoader.getInstance().getDiskCache().get(currentChannel.logo).getPath();

            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        } else {
            bitmap = CacheKeys.toBitmap(CacheKeys.fromName(currentChannel.name));
        }
        notifier.show(currentChannel.name, radioTitle, songInfo, bitmap, true);
    }

    /**
     * At most one lock is held: a second call while one exists does nothing. It is acquired
     * without a timeout and held until releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Power Tag");
            wakeLock.acquire();
            AppLogger.debug(TAG,"Acquire wakelock");
        }
    }

    /**
     * The field is cleared even when release throws, so the next acquireWakeLock creates a new
     * lock.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null)
                wakeLock.release();
            wakeLock = null;
            AppLogger.debug(TAG,"Stop wakelock");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the quality and the channel saved by onStartPlayback; -1 means no channel was
     * saved, and then the first channel is used.
     */
    private void loadLastChannel() {
        // получени последней радиостанции
        quality = preferences.getInt("Quality", RadioList.QUALITY_MED);
        if (preferences.getInt("channelId", -1) == -1)
            currentChannel = RadioList.getInstance().getFirstChannel();
        else
            currentChannel = RadioList.getInstance().getChannel(preferences.getInt("channelId", -1));
    }

    /**
     * Called on every successful start, so the saved gains for bands 0 to BANDS-1, the preamp and
     * the enable flags are applied to the player each time; missing gains default to 0.0.
     */
    private void applyEqualizerSettings() {
        for (int i = 0; i < Equalizer.BANDS; ++i) {
            float gain = preferences.getFloat("pref_eq_param_" + i, 0.0f);
            player.setEqBand(i, gain);
        }
        player.getEqualizer().setPreamp(preferences.getFloat("pref_eq_preamp", 0.0f));
        player.getEqualizer().setEnabled(preferences.getBoolean("pref_eq_enabled", false));
        // The equalizer flag goes to both the equalizer and the processor, as
        // ACTION_CHANGE_EQ_ENABLED does.
        player.getProcessor().setEqualizerEnabled(preferences.getBoolean("pref_eq_enabled",false));
        player.getProcessor().setCompressorEnabled(preferences.getBoolean("pref_compressor_enabled",false));
    }

    /**
     * Only PLAY counts as playback; while connecting, paused or stopped the widget shows the app
     * name with no song text.
     */
    private void broadcastStatus() {
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.setAction(EVENT_STATUS);
            intent.putExtra("channelId", currentChannel.id);
            intent.putExtra("radioTitle", currentChannel.name);
            intent.putExtra("songInfo", songInfo);
            intent.putExtra("playback", playerState == PlayerState.PLAY);
            sendBroadcast(intent);

            if (playerState == PlayerState.PLAY)
                updateWidget(currentChannel.name, songInfo);
            else
                updateWidget(getString(R.string.app_name), "");
        }
    }

    /**
     * Sent when a start or reconnect begins; the widget shows the connecting text and the session
     * goes to STATE_CONNECTING.
     */
    private void broadcastStartConnecting() {
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.setAction(EVENT_START_CONNECTING);
            intent.putExtra("channelId", currentChannel.id);
            intent.putExtra("radioTitle", currentChannel.name);
            sendBroadcast(intent);
            updateWidget(currentChannel.name, getString(R.string.connecting_to_stream));

            // Update session state
            setPlaybackStatus(STATE_CONNECTING);
        }
    }

    /**
     * Called from onStartPlayback once the stream actually plays, not when play is requested.
     */
    private void broadcastStartPlayback() {
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.setAction(EVENT_START_PLAYBACK);
            intent.putExtra("channelId", currentChannel.id);
            intent.putExtra("radioTitle", currentChannel.name);
            sendBroadcast(intent);

            // Update session state
            setPlaybackStatus(STATE_PLAYING);
        }
    }

    /**
     * The session is set to PAUSED even for a full stop, so controllers offer Play; the widget
     * falls back to the app name.
     */
    private void broadcastStopPlayback() {
        if (currentChannel != null) {
            Intent intent = new Intent();
            intent.setAction(EVENT_STOP_PLAYBACK);
            intent.putExtra("channelId", currentChannel.id);
            intent.putExtra("radioTitle", currentChannel.name);
            sendBroadcast(intent);

            updateWidget(getString(R.string.app_name), "");

            // Update session state
            setPlaybackStatus(STATE_PAUSED);
        }
    }

    /**
     * The state is set before stopPlayer because stopPlayer branches on it: PAUSED keeps the
     * service alive, STOPPED ends it.
     */
    private void pausePlayback() {
        playerState = PlayerState.PAUSED;
        stopPlayer(true);
    }

    private void stopPlayback() {
        playerState = PlayerState.STOPPED;
        stopPlayer(true);
    }

    /**
     * CONNECTING is set first so scheduled retries and player events see a start in progress.
     */
    private void startPlayback() {
        playerState = PlayerState.CONNECTING;
        startPlayer();
    }

    /**
     * Clears the resume flag so only a new call interruption can trigger onIdle's resume, then
     * requests focus and starts the stream.
     */
    private void startPlayer() {
        AppLogger.debug(TAG, "startPlayer");

        resumeAfterIdle.set(false);
        requestAudioFocus();

        // LOCK is static, so it serialises player creation and play/stop against other threads and
        // the main thread.
        synchronized (LOCK) {
            try {
                // The player is created once and reused for every later start; it is released only
                // in onDestroy.
                if (player == null) {
                    // Create player
                    player =  new AudioPlayer(this, playerEvents, buildPlayerConfig());
                }

                // Records which channel this start is for, so a retry or a second request can
                // check it.
                connectingChannel = currentChannel;

                // The player type comes from pref_radio_player, defaulting to "Advanced", and the
                // proxy argument is empty unless use_proxy is on.
                if (!preferences.getBoolean("use_proxy", false))
                    player.play(preferences.getString("pref_radio_player", "Advanced"), currentChannel.getStream(quality), "");
                else
                    player.play(preferences.getString("pref_radio_player", "Advanced"), currentChannel.getStream(quality), preferences.getString("proxy_server", ""));

                // Taken after play is called; if play throws, no wake lock is taken.
                acquireWakeLock();
            } catch (Exception e) {
                // Any failure, including a null channel or stream, stops playback and therefore
                // the service.
                e.printStackTrace();
                stopPlayback();
            }
        }
    }

    /**
     * Buffer sizes come from preferences with defaults 50 and 5000, the sample rate is fixed at
     * 44100 and float audio is on by default.
     */
    private PlayerConfig buildPlayerConfig() {
        return new PlayerConfig(
                "kjhk31uwfgdgseyhfd5y1g",
                preferences.getInt("pref_audio_dev_buffer_size", 50),
                preferences.getInt("pref_net_buffer_size", 5000),
                44100,
                preferences.getBoolean("pref_use_float_point_audio", true)
        );
    }

    // With stopCompletely == false the player only stops and a reconnect is scheduled
    private void stopPlayer(boolean stopCompletely) {
        // Used both for user stops and for player failures; the flag decides between ending
        // playback and reconnecting.
        AppLogger.debug(TAG, "stopPlayer ", stopCompletely);

        // Focus is given up even before a reconnect; startPlayer requests it again on the next
        // attempt.
        abandonAudioFocus();

        synchronized (LOCK) {
            if (player != null) {
                player.stop();
            }

            // With PAUSED the notification shows not playing and the wake lock is released while
            // the service stays; any other state calls stopSelf, and onDestroy then releases the
            // player and the wake lock.
            if (stopCompletely) {
                broadcastStopPlayback();
                connectingChannel = null;
                if (playerState == PlayerState.PAUSED) {
                    notifier.setPlaying(false);
                    releaseWakeLock();
                }
                else
                {
                    stopSelf();
                }
            } else
                scheduleConnect(1000);
        }
    }

    /**
     * Marks the service as connecting and posts a retry. With pref_keep_try_connect on, each
     * failure from retryCount 0 to 149 posts another attempt one second later; the 151st failure
     * shows the network error and pauses. The count resets only on successful playback or in
     * showNetworkError.
     */
    private void scheduleConnect(int delay) {
        playerState = PlayerState.CONNECTING;
        broadcastStartConnecting();

        connectingChannel = currentChannel;

        final int maxRetries;
        if (preferences.getBoolean("pref_keep_try_connect", true)) {
            maxRetries = MAX_RETRY_COUNT_ALWAYS;
        } else {
            maxRetries = MAX_RETRY_COUNT;
        }

        if (retryCount < maxRetries) {
            retryCount++;
            // The retry is posted to the main-thread handler, so run() checks the state and calls
            // startPlayback on the same thread as the user's actions.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry fires only if no stop, pause or channel switch happened during the
                    // delay. A later user action leaves either a different state or a different
                    // connectingChannel, so a stale retry does nothing.
                    if (playerState == PlayerState.CONNECTING && connectingChannel == currentChannel) {
                        startPlayback();
                    }
                }
            }, delay);
        } else {
            // showNetworkError resets retryCount so the next manual start gets the full budget,
            // and pausing keeps the service alive.
            showNetworkError();
            pausePlayback();
        }
    }

    /**
     * Callbacks from AudioPlayer that turn player progress into service state, broadcasts and
     * notifications.
     */
    private PlayerEvents playerEvents = new PlayerEvents() {

        @Override
        public void onStartConnecting() {
            AppLogger.debug(TAG, "onStartConnecting");
            broadcastStartConnecting();
            // Requires currentChannel to be set, since updateNotification dereferences it.
            updateNotification(getString(R.string.connecting_to_stream), "");
        }

        @Override
        public void onMetaInfo(String artist, String title) {
            AppLogger.debug(TAG, "onMetaInfo " + artist + " - " + title);
            updateMetaInfo(artist, title);
        }

        @Override
        public void onError(int error) {
            AppLogger.debug(TAG, "onError ", error);
            // Any state other than STOPPED, PAUSED included, leads to stopPlayer(false) and a
            // scheduled reconnect; after a user stop the error is ignored.
            if (playerState != PlayerState.STOPPED)
                stopPlayer(false);
        }

        @Override
        public void onComplete() {
            AppLogger.debug(TAG, "onComplete");
            if (playerState != PlayerState.STOPPED)
                stopPlayer(false);
        }

        @Override
        public void onStartPlayback() {
            AppLogger.debug(TAG, "onStartPlayback");
            // If the user stopped while the stream was connecting, the late start is stopped
            // again.
            if (playerState == PlayerState.STOPPED)
                stopPlayback();
            else {
                playerState = PlayerState.PLAY;
                // A successful start clears the retry count so a later drop gets the full
                // reconnect budget.
                retryCount = 0;
                applyEqualizerSettings();
                // Saved so loadLastChannel restores this channel when the service is created
                // again.
                preferences.edit().putInt("channelId", currentChannel.id).apply();
                broadcastStartPlayback();
            }
        }

        @Override
        public void onStopPlayback() {
            AppLogger.debug(TAG, "onStopPlayback");
            broadcastStopPlayback();
        }

        @Override
        public void onBuffering(long buffering) {
            AppLogger.debug(TAG, "onBuffering ", buffering);
            // The value goes straight through as the percentage shown and reported.
            showBuffering(buffering);
        }

        @Override
        public void onInitCompleted() {
            AppLogger.debug(TAG, "onInitCompleted");
        }

        @Override
        public void onReleased() {
            AppLogger.debug(TAG, "onReleased");
        }
    };

    /**
     * Asks only when focus is not already held; if the request is denied, focusState stays as it
     * was and playback still proceeds.
     */
    private void requestAudioFocus() {
        AppLogger.verbose(TAG, "tryToGetAudioFocus");
        if (focusState != AUDIO_FOCUSED) {
            int result =
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * focusState changes only when abandoning succeeds; otherwise it stays FOCUSED and the next
     * request is skipped.
     */
    private void abandonAudioFocus() {
        AppLogger.verbose(TAG, "giveUpAudioFocus");
        if (focusState == AUDIO_FOCUSED) {
            if (audioManager.abandonAudioFocus(this)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    /**
     * The toast is posted to the main-thread handler so it can be shown whatever thread calls
     * this.
     */
    private void showNetworkError() {
        retryCount = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RadioService.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only while playing, connecting or ducked; a pause already in place does not set the
     * resume flag, so onIdle will not restart it.
     */
    private void pauseForInterruption() {
        if (playerState != PlayerState.STOPPED && playerState != PlayerState.PAUSED) {
            resumeAfterIdle.set(true);
            pausePlayback();
        }
    }

    @Override
    public void onRinging() {
        pauseForInterruption();
    }

    /**
     * Ignored when there is no current channel or the text is null; otherwise it stores the text,
     * updates the widget and broadcasts EVENT_SONG_INFO.
     */
    protected void updateSongInfo(String songInfo) {
        if (currentChannel != null && songInfo != null) {

            this.songInfo = songInfo;
            updateWidget(currentChannel.name, this.songInfo);
            Intent intent = new Intent();
            intent.setAction(EVENT_SONG_INFO);
            intent.putExtra("songInfo", songInfo);
            sendBroadcast(intent);
        }
    }

    /**
     * Central dispatcher for intent actions and skip requests. intent may be null only for actions
     * that do not read extras, such as next and previous.
     */
    public void handleAction(String action, Intent intent) {
        if (action.equals(ACTION_PLAY_STREAM)) {

            // A missing channelId gives -1 and a missing quality gives QUALITY_MED.
            int id = intent.getIntExtra("channelId", -1);
            int initialQuality = intent.getIntExtra("quality", RadioList.QUALITY_MED);
            AppLogger.info(TAG, "ACTION_PLAY_STREAM", id, " ", initialQuality);

            RadioChannel nextChannel = RadioList.getInstance().getChannel(id);
            // With no matching channel the request acts as a toggle: it starts the current or
            // first channel when idle and stops when playing or connecting.
            if (nextChannel == null) {
                if (playerState != PlayerState.PLAY && playerState != PlayerState.CONNECTING) {
                    if (currentChannel != null)
                        startPlayback();
                    else {
                        currentChannel = RadioList.getInstance().getFirstChannel();
                        quality = initialQuality;
                        startPlayback();
                    }
                } else {
                    stopPlayback();
                }
            } else {
                // The same channel at the same quality while playing toggles off, and the same
                // channel still connecting is cancelled. Any other case switches: for example, a
                // request for the playing channel at another quality falls to the last branch and
                // restarts at the new quality.
                if (currentChannel != null && currentChannel.id == nextChannel.id && playerState == PlayerState.PLAY && quality == initialQuality) {
                    // Clearing it makes any pending retry fail its channel check.
                    connectingChannel = null;
                    stopPlayback();
                } else if (currentChannel != null && currentChannel.id == nextChannel.id && currentChannel == connectingChannel && playerState == PlayerState.CONNECTING) {
                    connectingChannel = null;
                    stopPlayback();
                } else {
                    currentChannel = nextChannel;
                    quality = initialQuality;
                    startPlayback();
                }
            }
        } else if (action.equals(ACTION_PLAY_NEXT_STREAM)) {
            // Without a current channel, id 0 is passed; if no neighbour is found, currentChannel
            // becomes null and playback stops.
            currentChannel = RadioList.getInstance().getNextChannel(currentChannel != null ? currentChannel.id : 0);
            if (currentChannel != null)
                startPlayback();
            else
                stopPlayback();
        } else if (action.equals(ACTION_PLAY_PREV_STREAM)) {
            currentChannel = RadioList.getInstance().getPrevChannel(currentChannel != null ? currentChannel.id : 0);
            if (currentChannel != null)
                startPlayback();
            else
                stopPlayback();
        } else if (action.equals(ACTION_STOP_PLAYBACK)) {
            // stopPlayback already calls stopSelf in the STOPPED state; the second call makes sure
            // the service ends.
            stopPlayback();
            stopSelf();
        } else if (action.equals(ACTION_PAUSE_PLAYBACK)) {
            pausePlayback();
        } else if (action.equals(ACTION_SEND_STATUS)) {
            if (currentChannel != null)
                broadcastStatus();
        } else if (action.equals(ACTION_AUTOSTART)) {
            // Starts only when idle, so repeated autostart intents do not restart a running
            // stream.
            if (playerState != PlayerState.PLAY && playerState != PlayerState.CONNECTING)
                startPlayback();
        } else if (action.equals(ACTION_CHANGE_EQ_PARAM)) {
            // Equalizer changes apply only to a live player and are not saved here;
            // applyEqualizerSettings reads the preferences again on the next start.
            int eqLine = intent.getIntExtra("eqLine", 0);
            float gain = intent.getFloatExtra("eqGain", 0.0f);
            if (player != null) {
                player.setEqBand(eqLine, gain);
            }
        } else if (action.equals(ACTION_CHANGE_EQ_ENABLED)) {
            if (player != null) {
                player.getProcessor().setEqualizerEnabled(intent.getBooleanExtra("enabled", true));
                player.getEqualizer().setEnabled(intent.getBooleanExtra("enabled", true));
            }
        } else if (action.equals(ACTION_CHANGE_COMPRESSOR_ENABLED)) {
            if (player != null) {
                player.getProcessor().setCompressorEnabled(intent.getBooleanExtra("enabled", true));
            }
        }
    }

    /**
     * For artist "A" and title "B" the text is "A - B"; with an empty title it is just "A".
     */
    public void updateMetaInfo(String artist, String title) {
        // Update info about current playback song
        songInfo = artist  + (TextUtils.isEmpty(title) ? "" : " - " + title);
        updateSongInfo(songInfo);

        // The notification gets artist and title separately rather than the joined text.
        updateNotification(artist, title);
    }

    @Override
    public void onOffHook() {
        pauseForInterruption();
    }

    /**
     * Resumes only if pauseForInterruption set the flag; the flag is cleared by startPlayer, not
     * here.
     */
    @Override
    public void onIdle() {
        AppLogger.warn(TAG, "onIdle");
        if (resumeAfterIdle.get()) {
            startPlayback();
        }
    }

    // AudioManager.OnAudioFocusChangeListener

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus gain restores full volume, and losses either duck or, by preference, pause.
        AppLogger.verbose(TAG, "onAudioFocusChange. focusChange=", focusChange);

        switch (focusChange) {

            // Gain the focus. Restores playback on a higher volume.
            case AudioManager.AUDIOFOCUS_GAIN:
                focusState = AUDIO_FOCUSED;
                player.setVolume(1.0f);
                // A ducked stream goes back to PLAY, and a PAUSED state, whatever caused it,
                // restarts playback.
                if (playerState == PlayerState.DUCKED)
                    playerState = PlayerState.PLAY;
                if (playerState == PlayerState.PAUSED)
                    startPlayback();
                break;

            // Lost focus
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                // Both transient losses count as duckable and drop the volume to 0.1; only a
                // permanent loss takes the other path.
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;

                focusState = AUDIO_NO_FOCUS_NO_DUCK;
                if (canDuck)
                    focusState = AUDIO_NO_FOCUS_CAN_DUCK;

                if (canDuck) {
                    playerState = PlayerState.DUCKED;
                    player.setVolume(0.1f);
                } else {
                    // A permanent loss pauses only when pref_pause_on_lost_audio_focus is true,
                    // its default being false; otherwise playback continues.
                    if (preferences.getBoolean("pref_pause_on_lost_audio_focus", false))
                        pausePlayback();
                }

                break;

            default:
                AppLogger.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
                break;
        }
    }

    // MediaBrowserServiceCompat

    @Override
    @Nullable
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(
            @NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the root "PCRADIO" with no extras, whatever its package or uid.
        AppLogger.verbose(TAG, "onGetRoot");
        return new BrowserRoot("PCRADIO", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        AppLogger.verbose(TAG, "onLoadChildren");
        // The root id returns the channel groups; any other id is treated as a group id and
        // returns that group's channels.
        if (parentId.equals("PCRADIO")) {
            result.sendResult(RadioList.getInstance().getMediaGroups());
        } else {
            result.sendResult(RadioList.getInstance().getMediaChildren(parentId, getResources()));
        }
    }
}
