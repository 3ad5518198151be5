/*
 * Drives the sleep timer dialog from MainActivity's menu. Choosing one minute schedules a fade-out
 * alarm at half the time and a stop alarm at the full time, and stores the turn-off time in the
 * preferences. Cancel removes both alarms and clears that time. Set again while a station plays,
 * the first alarm leaves playback going and the second ends it. Playback is watched through the
 * start and stop events that Host.recordEvents collects from before the activity starts.
 */
package com.garrorel.pcradip.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;


import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.alarm.AlarmReceiver;
import com.garrorel.pcradip.service.RadioService;
import com.garrorel.pcradip.service.RadioServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeDialogTest {

    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private List<Intent> events;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.loadCatalogue();
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getPrefs(app);
        // Automatic list update is turned off, so no list download runs beside the timer and
        // playback.
        prefs.edit().putBoolean(Prefs.PREF_AUTOMATIC_LIST_UPDATE, false).putInt("pref_net_buffer_size", 500).apply();
        // The shadow records every alarm the dialog sets, with its trigger time and pending
        // intent, without waiting for real time.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Recording starts before the activity is built, so no start or stop event is missed.
        events = Host.recordEvents(RadioService.EVENT_START_PLAYBACK, RadioService.EVENT_STOP_PLAYBACK);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The menu click posts the dialog's transaction; idling runs it, so the lookup by TAG finds
     * the fragment and not null.
     */
    private SleepTimeDialog openDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_sleep_timer);
        shadowOf(Looper.getMainLooper()).idle();
        return (SleepTimeDialog) activity.getSupportFragmentManager().findFragmentByTag(SleepTimeDialog.TAG);
    }

    @Test
    public void oneMinuteFadesOutAfterHalfAMinuteThenStopsAndCancelRemovesBothAlarms() throws Exception {
        SleepTimeDialog dialog = openDialog();
        ((SeekBar) dialog.getView().findViewById(R.id.sbTime)).setProgress(0);
        // Read just before Set, so the expected triggers are now + 30000 ms for the fade-out and
        // now + 60000 ms for the stop.
        long now = SystemClock.elapsedRealtime();
        dialog.getView().findViewById(R.id.btnSet).performClick();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two alarms, in the order fade-out then stop, each told apart by its intent's action.
        assertEquals(2, scheduled.size());
        assertEquals(now + 30000, scheduled.get(0).getTriggerAtMs());
        assertEquals(AlarmReceiver.ALARM_ACTION_FADEOUT, shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());
        assertEquals(now + 60000, scheduled.get(1).getTriggerAtMs());
        assertEquals(AlarmReceiver.ALARM_ACTION_STOP, shadowOf(scheduled.get(1).operation).getSavedIntent().getAction());
        // The stored turn-off time equals the stop alarm's trigger, now + 60000.
        assertEquals(now + 60000, prefs.getLong("turnoff_time", 0));

        // Opening the dialog again while the timer runs offers Cancel.
        openDialog().getView().findViewById(R.id.btnCancel).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // 0 is the default of getLong here, so the key was removed or set to 0.
        assertEquals(0, prefs.getLong("turnoff_time", 0));

        // set again (the dialog offers the last length) while a station plays; the alarms go off
        openDialog().getView().findViewById(R.id.btnSet).performClick();
        // Playback must have started before the alarms go off, or the stop would have nothing to
        // end.
        RadioServiceHelper.playStream(app, 102, 1, "Stone Radio");
        Host.waitFor(() -> last(RadioService.EVENT_START_PLAYBACK) != null, 20000);
        // the fade-out goes on playing; the stop ends playback
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Host.waitFor runs the main looper, so the fade-out's work gets a turn before it is
        // checked that no stop event came.
        Host.waitFor(() -> true, 0);
        assertNull(last(RadioService.EVENT_STOP_PLAYBACK));
        // With the fade-out already fired, the next alarm is the stop.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.waitFor(() -> last(RadioService.EVENT_STOP_PLAYBACK) != null, 5000);
    }

    /**
     * The latest recorded intent with that action, or null if none came; reduce keeps the last of
     * the matches.
     */
    private Intent last(String event) {
        return events.stream().filter(e -> e.getAction().equals(event)).reduce((a, b) -> b).orElse(null);
    }
}
