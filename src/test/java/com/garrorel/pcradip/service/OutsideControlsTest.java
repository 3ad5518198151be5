/*
 * Robolectric tests for the ways playback is driven from outside the app: notification buttons,
 * the home-screen widget, media button keys, the media session and browser, headset and Bluetooth
 * broadcasts, audio focus and the call state. setUp starts the loopback server, loads the
 * catalogue and records the start, stop and song-info broadcasts of RadioService. Each test starts
 * a station with play, triggers a control and runs the started services or idles the main looper.
 * It then checks the service's playbackState or waits with nextStart for the id of the station
 * that starts next. The start count is taken before each action, so nextStart only sees starts
 * that follow it.
 */
package com.garrorel.pcradip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.service.RadioService.PlaybackState;
import com.garrorel.pcradip.widget.PlayWidgetProvider;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutsideControlsTest {

    /**
     * Title of the first song the stub stream announces, as listed in the stub data file named
     * beside it.
     */
    private static final String FIRST_TITLE = "Silver Harbour - Night Ferry"; // stubs/data/titles.txt

    private Application app;
    private SharedPreferences prefs;
    private RadioList radioList;
    /**
     * Recorded broadcast intents in the order they arrived; started and lastStart pick the
     * start-playback ones out of it.
     */
    private List<Intent> events;

    @Before
    public void setUp() throws Exception {
        Host.server();
        radioList = Host.loadCatalogue();
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getPrefs(app);
        // A small network buffer (half a second of stream, as RadioServiceTest puts it) so that
        // playback starts quickly.
        prefs.edit().putInt("pref_net_buffer_size", 500).apply();
        events = Host.recordEvents(RadioService.EVENT_START_PLAYBACK, RadioService.EVENT_STOP_PLAYBACK, RadioService.EVENT_SONG_INFO);
    }

    private RadioService service() {
        return Host.service(RadioService.class);
    }

    private int started() {
        // Number of start-playback events so far; callers take it before an action and wait for it
        // to grow.
        return (int) events.stream().filter(e -> e.getAction().equals(RadioService.EVENT_START_PLAYBACK)).count();
    }

    /** Waits for the next start of playback and gives the id of the station it plays. */
    private int nextStart(int before) throws Exception {
        // Waits up to 20 seconds for a start newer than the snapshot, then returns the station id
        // of the newest start, or -1 if that intent carries none.
        Host.waitFor(() -> started() > before, 20000);
        return lastStart().getIntExtra(RadioService.FIELD_STATION_ID, -1);
    }

    private Intent lastStart() {
        // reduce((a, b) -> b) keeps the last matching intent; get throws if there is none, so this
        // is only called once a start has been seen.
        return events.stream().filter(e -> e.getAction().equals(RadioService.EVENT_START_PLAYBACK)).reduce((a, b) -> b).get();
    }

    private int play(int stationId) throws Exception {
        int before = started();
        // Starts the station at medium quality and returns the id of the station whose playback
        // then starts.
        RadioServiceHelper.playStream(app, stationId, RadioList.QUALITY_MED, radioList.getStation(stationId).name);
        return nextStart(before);
    }

    /** Sends the pending intent as the system does when its button is pressed. */
    private int press(android.app.PendingIntent button) throws Exception {
        int before = started();
        // Sending only queues the service start; runStartedServices delivers it. The count from
        // before the press is returned so calls can be nested as nextStart(press(...)).
        button.send();
        Host.runStartedServices();
        return before;
    }

    @Test
    public void notificationButtonsPauseSwitchStationsAndClose() throws Exception {
        play(102);
        // The actions are read once, so later presses use the pending intents of this first
        // notification.
        Notification.Action[] actions = notification().actions; // close, prev, pause, next
        press(actions[2].actionIntent);
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        // While paused, the middle action of the freshly posted notification is titled "play".
        assertEquals("play", notification().actions[2].title);

        // Next from 102 starts 103, and previous from there starts 102 again.
        assertEquals(103, nextStart(press(actions[3].actionIntent)));
        assertEquals(102, nextStart(press(actions[1].actionIntent)));
        press(actions[0].actionIntent);
        assertEquals(PlaybackState.STOPPED, service().playbackState);
        // Close does more than stop playback: the service also stops itself.
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationHelper.RADIO_NOTIFICATION_ID);
    }

    @Test
    public void theWidgetShowsStationAndSongAndItsButtonsDriveTheService() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget instance for the provider with its layout; widgetId is used to fetch
        // the widget's current view.
        int widgetId = widgets.createWidget(PlayWidgetProvider.class, R.layout.play_widget);
        play(102);
        // Waits until a song-info event carries the first title, so that the widget has a song to
        // show.
        Host.waitFor(() -> events.stream().anyMatch(e -> FIRST_TITLE.equals(e.getStringExtra(RadioService.FIELD_SONG_INFO))), 20000);
        // The status request is delivered to the service and the main looper idled before the
        // widget's view is read.
        RadioServiceHelper.requestStatus(app, false);
        Host.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Stone Radio", ((TextView) widget.findViewById(R.id.tvStationName)).getText().toString());
        assertEquals(FIRST_TITLE, ((TextView) widget.findViewById(R.id.tvSong)).getText().toString());
        // While playing, the play button is hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.btnPlay).getVisibility());

        int before = started();
        widget.findViewById(R.id.btnNext).performClick();
        assertEquals(103, nextStart(before));
        before = started();
        // The widget's view is fetched anew before each click rather than reusing the one read
        // above.
        widgets.getViewFor(widgetId).findViewById(R.id.btnPrev).performClick();
        assertEquals(102, nextStart(before));
        widgets.getViewFor(widgetId).findViewById(R.id.btnPause).performClick();
        Host.runStartedServices();
        // Unlike the notification's pause, the widget's pause button leaves the service STOPPED
        // rather than PAUSED.
        assertEquals(PlaybackState.STOPPED, service().playbackState);
        shadowOf(Looper.getMainLooper()).idle();
        before = started();
        widgets.getViewFor(widgetId).findViewById(R.id.btnPlay).performClick();
        // Play brings back station 102, the last one played.
        assertEquals(102, nextStart(before));
    }

    /**
     * Sends a media button broadcast with a key-down event, idles the main looper so the receiver
     * runs, then runs the services it started. It returns the start count from before, for use
     * with nextStart.
     */
    private int key(int keyCode) throws Exception {
        int before = started();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        return before;
    }

    @Test
    public void mediaButtonsPlayPauseSkipAndStop() throws Exception {
        play(102);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The play/pause key while playing gives STOPPED, not PAUSED; the next press starts 102
        // again.
        assertEquals(PlaybackState.STOPPED, service().playbackState);
        assertEquals(102, nextStart(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals(103, nextStart(key(KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(102, nextStart(key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        // unplugged headphones make the system send "audio becoming noisy"
        new MediaButtonIntentReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.runStartedServices();
        // "Becoming noisy" stops playback; play/pause then starts 102 again.
        assertEquals(PlaybackState.STOPPED, service().playbackState);
        assertEquals(102, nextStart(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        // The stop key leaves the service STOPPED.
        assertEquals(PlaybackState.STOPPED, service().playbackState);
    }

    @Test
    public void theMediaSessionPlaysPausesSkipsPlaysFromIdAndSearchAndBrowsesGroups() throws Exception {
        play(102);
        // A controller on the service's session token reads the playback state the session
        // publishes.
        MediaControllerCompat controller = new MediaControllerCompat(app, service().getSessionToken());
        // The session callback is called directly on the service's field, as a controller would.
        service().mediaSessionCallback.onPause();
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        int before = started();
        service().mediaSessionCallback.onPlay();
        assertEquals(102, nextStart(before));
        before = started();
        service().mediaSessionCallback.onSkipToNext();
        assertEquals(103, nextStart(before));
        before = started();
        // The media id is the station id as a string, so "104" starts station 104.
        service().mediaSessionCallback.onPlayFromMediaId("104", null);
        assertEquals(104, nextStart(before));
        before = started();
        // A search for "stone" starts Stone Radio, station 102.
        service().mediaSessionCallback.onPlayFromSearch("stone", null);
        assertEquals(102, nextStart(before));
        before = started();
        service().mediaSessionCallback.onPlayFromSearch("", null);
        // An empty search still starts some station; only its id being above 100 is checked.
        assertTrue(nextStart(before) > 100);

        // A search with no match stops playback and publishes an error state with the search_error
        // message.
        service().mediaSessionCallback.onPlayFromSearch("no such radio", null);
        assertEquals(PlaybackState.STOPPED, service().playbackState);
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller.getPlaybackState().getState());
        assertEquals(app.getString(R.string.search_error), controller.getPlaybackState().getErrorMessage());

        // the media browser: the root lists the groups, a group its stations
        ComponentName component = new ComponentName(app, RadioService.class);
        // Binds the component to the binder the service returns for the media browser action, so
        // that connect reaches this service under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service().onBind(new Intent("android.media.browse.MediaBrowserService")));
        List<String> root = new ArrayList<>(), rock = new ArrayList<>();
        // A one-element array lets the anonymous callback refer to the browser built in the same
        // statement.
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        // Root children as titles, with "/" added for browsable groups.
                        children.forEach(item -> root.add(item.getDescription().getTitle() + (item.isBrowsable() ? "/" : "")));
                    }
                });
                // "1" is the id of the Rock group, whose stations are expected below.
                browser[0].subscribe("1", new MediaBrowserCompat.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        // Each child as its id and title, with "?" added to any that cannot be
                        // played; the expected list has none.
                        children.forEach(item -> rock.add(item.getMediaId() + " " + item.getDescription().getTitle() + (item.isPlayable() ? "" : "?")));
                    }
                });
            }
        }, null);
        browser[0].connect();
        // Waits up to 5 seconds until both subscriptions have delivered their children.
        Host.waitFor(() -> !root.isEmpty() && !rock.isEmpty(), 5000);
        assertEquals("[Featured/, Rock/, Jazz/]", root.toString());
        // Rock's stations in catalogue order: 101, 102, 103 and 108.
        assertEquals("[101 Rock Wave, 102 Stone Radio, 103 Amp FM, 108 Garage Beat]", rock.toString());
    }

    /**
     * Idling the main looper lets the registered receivers run before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unplugAndBluetoothDisconnectPauseAndPluggingBackResumes() throws Exception {
        play(102);
        // the first one is taken for the sticky plug state that registering hands on
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The first unplug broadcast leaves playback going.
        assertEquals(PlaybackState.PLAY, service().playbackState);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The second unplug pauses, and plugging back in (state 1) resumes station 102.
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        int before = started();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(102, nextStart(before));

        // A Bluetooth headset disconnect pauses, and the reconnect resumes station 102.
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        before = started();
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(102, nextStart(before));
        // ducked for another app's short sound, it pauses too
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // An unplug while ducked still pauses, and plugging back still resumes 102.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        before = started();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(102, nextStart(before));

        // With stop-when-unplugged off, unplugging leaves playback going.
        prefs.edit().putBoolean(Prefs.PREF_STOP_WHEN_UNPLUGGED, false).apply();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(PlaybackState.PLAY, service().playbackState);
    }

    @Test
    public void aTransientFocusLossDucksAndACallPausesUntilItEnds() throws Exception {
        // The volume the stream's volume effect should hold while not ducked.
        prefs.edit().putFloat(Prefs.PREF_EQ_VOLUME, 0.5f).apply();
        play(102);
        // The stream handle from the start event; volume finds the stream's effects from it.
        int stream = lastStart().getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.DUCKED, service().playbackState);
        // Ducking lowers the gain to 0.1, and regaining focus restores the stored 0.5.
        assertEquals(0.1f, volume(stream), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.PLAY, service().playbackState);
        assertEquals(0.5f, volume(stream), 0.001f);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses playback, and the call ending resumes station 102.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(PlaybackState.PAUSED, service().playbackState);
        int before = started();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(102, nextStart(before));

        // a pause the user made stays after a call
        service().mediaSessionCallback.onPause();
        // A ring and its end after a user pause leave the service paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlaybackState.PAUSED, service().playbackState);

        // a pause made while ducked gives the focus up, so its return cannot resume playback
        before = started();
        service().mediaSessionCallback.onPlay();
        nextStart(before);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Clears the listener the shadow recorded as abandoned, so the check below sees only what
        // this pause does.
        ReflectionHelpers.setField(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)), "lastAbandonedAudioFocusListener", null);
        service().mediaSessionCallback.onPause();
        // The service itself is the focus listener that the pause abandons.
        assertEquals(service(), shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    /** The gain of the stream's volume effect (the first volume effect BASSMediaPlayer sets). */
    private float volume(int stream) {
        // Scans the 99 handles after the stream's, e.g. 6 to 104 for stream 5, for the first whose
        // parameters read into a volume structure.
        for (int fx = stream + 1; fx < stream + 100; fx++) { // BASS numbers its handles in turn
            BASS_FX.BASS_BFX_VOLUME params = new BASS_FX.BASS_BFX_VOLUME();
            if (BASS.BASS_FXGetParameters(fx, params)) return params.fVolume;
        }
        // No volume effect in that range fails the test.
        throw new AssertionError("no volume effect");
    }
}
