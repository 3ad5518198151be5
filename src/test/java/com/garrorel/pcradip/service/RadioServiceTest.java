/*
 * Robolectric tests of RadioService's own behaviour: playing a station from the main list,
 * resuming on start, switching the player type, pausing while buffering, skipping titleless
 * metadata, retrying a failing stream, moving between stations and applying equalizer settings.
 * setUp loads the catalogue, turns automatic list updates off and records connecting, start, stop,
 * song-info and buffering events. Tests act through RadioServiceHelper, the activity or direct
 * intents, then wait on or count those events. They also read the notification or inspect the BASS
 * effects on the stream handle that the start event carries.
 */
package com.garrorel.pcradip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorel.basslib.player.config.EQConfig;
import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.radio.media.RadioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private static final String FIRST_TITLE = "Silver Harbour - Night Ferry"; // stubs/data/titles.txt

    private Application app;
    private SharedPreferences prefs;
    private RadioList radioList;
    private List<Intent> events;

    @Before
    public void setUp() throws Exception {
        Host.server();
        radioList = Host.loadCatalogue();
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getPrefs(app);
        // half a second of stream starts playback; MainActivity leaves the list as it is
        prefs.edit().putInt("pref_net_buffer_size", 500).putBoolean(Prefs.PREF_AUTOMATIC_LIST_UPDATE, false).apply();
        // All recorded event kinds in arrival order; count, last and songInfo read from this one
        // list.
        events = Host.recordEvents(RadioService.EVENT_START_CONNECTING, RadioService.EVENT_START_PLAYBACK,
                RadioService.EVENT_STOP_PLAYBACK, RadioService.EVENT_SONG_INFO, RadioService.EVENT_BUFFERING);
    }

    private int count(String event) {
        return (int) events.stream().filter(e -> e.getAction().equals(event)).count();
    }

    private Intent last() {
        // The newest event of any kind; throws if none has arrived yet.
        return events.get(events.size() - 1);
    }

    private Intent last(String event) {
        // The newest event of one kind; get throws if there is none, which is why songInfo counts
        // first.
        return events.stream().filter(e -> e.getAction().equals(event)).reduce((a, b) -> b).get();
    }

    private String songInfo() {
        // Empty until a song-info event arrives, then the title the newest one carries.
        return count(RadioService.EVENT_SONG_INFO) == 0 ? "" : last(RadioService.EVENT_SONG_INFO).getStringExtra(RadioService.FIELD_SONG_INFO);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(NotificationHelper.RADIO_NOTIFICATION_ID);
        // Joins title and text as "station: song"; with no notification it gives an empty string.
        return n == null ? "" : n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void tappingAStationPlaysItsStreamWithTitlesAndHighlightsItsRowAndTappingAgainStops() throws Exception {
        // Building and setting up the activity and idling the main looper lays out the list's
        // rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvStations);
        View row = list.getChildAt(0);
        TextView title = row.findViewById(R.id.tvTitle);
        // The title colour before playing, compared again after the stop.
        int normal = title.getCurrentTextColor();

        row.performClick();
        Host.waitFor(() -> songInfo().equals(FIRST_TITLE), 20000);
        RadioStation station = radioList.getCurrentStation();
        assertEquals(station.name, title.getText().toString());
        // Connecting is announced before anything else.
        assertEquals(RadioService.EVENT_START_CONNECTING, events.get(0).getAction());
        assertEquals(1, count(RadioService.EVENT_START_PLAYBACK));
        assertEquals(station.name + ": " + FIRST_TITLE, notificationText());
        // The playing row's title takes the channel_playing colour; the row is looked up again
        // from the list.
        assertEquals(app.getColor(R.color.channel_playing), ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getCurrentTextColor());

        list.getChildAt(0).performClick();
        // Waits until the newest event is a stop, after the second tap on the same row.
        Host.waitFor(() -> RadioService.EVENT_STOP_PLAYBACK.equals(last().getAction()), 20000);
        assertEquals(normal, ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getCurrentTextColor());
    }

    @Test
    public void withResumeOnStartTheAppPlaysTheLastStationWhenItStarts() throws Exception {
        prefs.edit().putBoolean(Prefs.PREF_RESUME_ON_START, true).apply();
        // Station 104 is the current one when the activity starts, so resuming plays it.
        radioList.setCurrentStation(radioList.getStation(104));
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> count(RadioService.EVENT_START_PLAYBACK) == 1, 20000);
        assertEquals(104, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STATION_ID, 0));
    }

    private void play(int stationId) throws Exception {
        // Starts the station at quality 1 and waits for both a start and the first title.
        RadioServiceHelper.playStream(app, stationId, 1, radioList.getStation(stationId).name);
        Host.waitFor(() -> count(RadioService.EVENT_START_PLAYBACK) > 0 && songInfo().equals(FIRST_TITLE), 20000);
    }

    private void send(String action, boolean enabled) throws Exception {
        // Starts the service with the action and FIELD_ENABLED flag, then delivers the start.
        app.startService(new Intent(app, RadioService.class).setAction(action).putExtra(RadioService.FIELD_ENABLED, enabled));
        Host.runStartedServices();
    }

    @Test
    public void theBasicPlayerPlaysWithTitlesAndChangingThePlayerTypeRestartsPlaybackOnIt() throws Exception {
        play(104);
        // The default player reports a non-zero stream handle.
        assertNotEquals(0, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0));

        // Cleared so that the waits below only see the restart.
        events.clear();
        // Changing the preference alone is enough to restart playback on the Basic player.
        prefs.edit().putString(Prefs.PREF_RADIO_PLAYER, "Basic").apply();
        Host.waitFor(() -> count(RadioService.EVENT_START_PLAYBACK) > 0 && songInfo().equals(FIRST_TITLE), 20000);
        // the Basic player has no stream handle
        assertEquals(0, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STREAM_HANDLE, -1));
        // The restart keeps the same station.
        assertEquals(104, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STATION_ID, -1));
    }

    @Test
    public void aStreamPausedWhileBufferingNeverStartsAndATitlelessEntryIsSkipped() throws Exception {
        // By the same measure as 500 for half a second, ten seconds of stream must arrive before
        // playback can start.
        prefs.edit().putInt("pref_net_buffer_size", 10000).apply();
        RadioServiceHelper.playStream(app, 102, 1, "Stone Radio");
        Host.waitFor(() -> count(RadioService.EVENT_BUFFERING) > 0, 20000);
        // Pauses while still buffering; the one-second wait below then shows playback never
        // starts.
        Host.service(RadioService.class).mediaSessionCallback.onPause();
        long until = System.currentTimeMillis() + 1000;
        // Used as a sleep: the condition turns true after one second, well within the 5-second
        // limit.
        Host.waitFor(() -> System.currentTimeMillis() > until, 5000);
        assertEquals(0, count(RadioService.EVENT_START_PLAYBACK));

        // the Basic player's metadata may carry an entry with no title (only a URL)
        Field player = RadioService.class.getDeclaredField("radioPlayer");
        Field output = RadioPlayer.class.getDeclaredField("metadataOutput");
        player.setAccessible(true);
        output.setAccessible(true);
        ((MetadataOutput) output.get(player.get(Host.service(RadioService.class))))
                .onMetadata(new Metadata(new IcyInfo(new byte[0], null, "http://stream.radiolist.example/")));
        // The entry without a title produces no song-info event.
        assertEquals(0, count(RadioService.EVENT_SONG_INFO));
    }

    @Test
    public void aFailingStreamIsTriedTenTimesMoreThenStopsWithTheNetworkErrorToast() throws Exception {
        // Every request to the stream host fails.
        Host.server().setFailing("stream.radiolist.example", true);
        RadioServiceHelper.playStream(app, 102, 1, "Stone Radio");
        // Up to 60 seconds is allowed for all the retries to run out and playback to stop.
        Host.waitFor(() -> count(RadioService.EVENT_STOP_PLAYBACK) > 0, 60000);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // each of the 11 attempts is announced by the player, each of the 11 failures by the reconnect
        assertEquals(22, count(RadioService.EVENT_START_CONNECTING));
    }

    @Test
    public void nextAndPreviousMoveWithinTheGenreAndWrap() throws Exception {
        // Station 108 is the last of Rock.
        RadioServiceHelper.playStream(app, 108, 1, "Garage Beat"); // the last of Rock
        Host.runStartedServices();
        // Next from the last of Rock wraps round to its first.
        RadioServiceHelper.playNextStation(app);
        Host.runStartedServices();
        assertEquals("Rock Wave", radioList.getCurrentStation().name); // the first of Rock
        // Rock Wave is featured: its page is the featured one, where it comes first
        RadioServiceHelper.playPrevStation(app);
        // Previous from the first of the featured page wraps to Blue Note Hour, station 104.
        Host.waitFor(() -> count(RadioService.EVENT_START_PLAYBACK) > 0, 20000);
        assertEquals("Blue Note Hour", radioList.getCurrentStation().name);
        assertEquals(104, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STATION_ID, -1));
    }

    @Test
    public void storedAndChangedEqualizerSettingsReachTheStreamsEffects() throws Exception {
        // Equalizer on, band 3 at 0.5, volume 0.6 and preamp 0.5.
        prefs.edit().putBoolean(Prefs.PREF_EQ_ENABLED, true).putFloat("pref_eq_param_3", 0.5f)
                .putFloat(Prefs.PREF_EQ_VOLUME, 0.6f).putFloat(Prefs.PREF_EQ_PREAMP, 0.5f).apply();
        play(101);
        int stream = last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0);
        List<BASS_FX.BASS_BFX_PEAKEQ> bands = effects(stream, BASS_FX.BASS_BFX_PEAKEQ.class);
        // One peak EQ effect per band, EQConfig.EQ_LINES in all, read back in band order.
        assertEquals(EQConfig.EQ_LINES, bands.size());
        assertEquals(7.5f, bands.get(3).fGain, 0.001f); // 15 dB a unit
        // A band with no stored value stays at 0 dB.
        assertEquals(0f, bands.get(4).fGain, 0.001f);
        // the volume, and the preamp (+6 dB)
        List<BASS_FX.BASS_BFX_VOLUME> volumes = effects(stream, BASS_FX.BASS_BFX_VOLUME.class);
        assertEquals(0.6f, volumes.get(0).fVolume, 0.001f);
        // +6 dB as a linear gain: 10^(6/20) ≈ 1.995.
        assertEquals(1.995f, volumes.get(1).fVolume, 0.001f);
        // The compressor is off unless turned on.
        assertEquals(0, effects(stream, BASS_FX.BASS_BFX_COMPRESSOR2.class).size());

        // Setting band 3 to -1 gives -1 × 15 = -15 dB on its effect.
        RadioServiceHelper.changeEQ(app, 3, -1f);
        Host.runStartedServices();
        assertEquals(-15f, effects(stream, BASS_FX.BASS_BFX_PEAKEQ.class).get(3).fGain, 0.001f);
        send(RadioService.ACTION_CHANGE_COMPRESSOR_ENABLED, true);
        // Enabling the compressor adds one compressor effect to the stream.
        assertEquals(1, effects(stream, BASS_FX.BASS_BFX_COMPRESSOR2.class).size());
        send(RadioService.ACTION_CHANGE_EQ_ENABLED, false);
        // Disabling the equalizer removes all its band effects.
        assertEquals(0, effects(stream, BASS_FX.BASS_BFX_PEAKEQ.class).size());
        assertEquals(1, effects(stream, BASS_FX.BASS_BFX_VOLUME.class).size()); // the preamp goes with the equalizer
    }

    /** The parameters of the stream's effects of one kind, in the order they were set. */
    private <T> List<T> effects(int stream, Class<T> kind) throws Exception {
        List<T> found = new ArrayList<>();
        // Scans the 99 handles after the stream's; the handles found come in the order the effects
        // were set.
        for (int fx = stream + 1; fx < stream + 100; fx++) { // BASS numbers its handles in turn
            // A fresh parameter object for each handle, made with the kind's no-argument
            // constructor, which every kind passed in must have.
            T params = kind.getDeclaredConstructor().newInstance();
            // Only handles whose parameters read successfully into this kind are kept.
            if (BASS.BASS_FXGetParameters(fx, params)) found.add(params);
        }
        return found;
    }
}
