/*
 * Robolectric tests for the station list updater, each starting an update or a check through
 * ListUpdateService.ListUpdaterServiceHelper and then polling with Host.waitFor. They poll until
 * the completion event count, the updater's notification or the stored last update time shows the
 * outcome. setUp takes the loopback server from Host, whose hosts can be made to fail and whose
 * list modification time can be set. It also registers the test on the default EventBus so that
 * onEvent counts the EventListUpdateComplete posts.
 */
package com.garrorel.pcradip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.events.EventListUpdateComplete;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class ListUpdateServiceTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place the stored check time and the
     * server's list time relative to now.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private LoopbackServer server;
    private SharedPreferences prefs;
    /**
     * Count of EventListUpdateComplete events received; tests wait for it to reach 1 after a
     * download and assert it stays 0 when nothing should be downloaded.
     */
    private int updatesComplete;

    @Subscribe
    public void onEvent(EventListUpdateComplete event) {
        updatesComplete++;
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getPrefs(app);
        // Without this registration onEvent is never called, updatesComplete stays 0 and every
        // wait on it times out after 20 seconds.
        EventBus.getDefault().register(this);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(ListUpdateService.LIST_UPDATER_NOTIFICATION_ID);
    }

    private String notificationText() {
        Notification n = notification();
        // Joins title and text as "title: text", e.g. "Station list updated: Stations: 8"; when
        // there is no notification it gives an empty string, so startsWith checks keep failing
        // instead of throwing.
        return n == null ? "" : n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void updateDownloadsUnpacksAndLoadsTheCatalogue() throws Exception {
        ListUpdateService.ListUpdaterServiceHelper.updateList(app);
        Host.waitFor(() -> updatesComplete == 1, 20000);
        assertEquals(8, RadioList.getInstance().getStationsCount());
        assertEquals("Station list updated: Stations: 8", notificationText());
        // The stored update time must fall within the last minute, so it was written by this
        // update.
        assertTrue(prefs.getLong(Prefs.PREFS_LAST_UPDATE_TIME, 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void aFailingServerIsFollowedByTheMirrorAndBothFailingGivesTheErrorNotification() throws Exception {
        // With the main host failing, the update must still complete with all 8 stations, fetched
        // from the mirror.
        server.setFailing("station.example", true);
        ListUpdateService.ListUpdaterServiceHelper.updateList(app);
        Host.waitFor(() -> updatesComplete == 1, 20000);
        assertEquals(8, RadioList.getInstance().getStationsCount());

        // Empties the stations table so that, after the second update fails, a count of 0 shows
        // nothing new was loaded.
        new com.garrorel.pcradip.db.DatabaseHelper(app).clearTable(com.garrorel.pcradip.data.RadioStation.class);
        server.setFailing("station-mirror.example", true);
        // Calls onStartCommand on the service directly with start id 2, instead of going through
        // the helper.
        Host.service(ListUpdateService.class).onStartCommand(
                new android.content.Intent(app, ListUpdateService.class).setAction(ListUpdateService.ACTION_UPDATE_LIST), 0, 2);
        Host.waitFor(() -> notificationText().startsWith("Station list not updated"), 20000);
        // The failed update posts no completion event, so the count stays at the 1 from the first
        // update.
        assertEquals(1, updatesComplete);
        assertEquals(0, RadioList.getInstance().getStationsCount());
    }

    @Test
    public void checkUpdatesOnlyForANewerListAndAsksOnceADay() throws Exception {
        long now = System.currentTimeMillis();
        // an older list on the server: only the time of the check is stored
        prefs.edit().putLong(Prefs.PREFS_LAST_UPDATE_TIME, now - 2 * DAY).apply();
        // The server's list (three days old) is older than the last update (two days ago), so no
        // download happens. The check still stores its own time, which the wait below sees as a
        // value of at least now.
        server.setListLastModified(now - 3 * DAY);
        ListUpdateService.ListUpdaterServiceHelper.checkListUpdate(app);
        Host.waitFor(() -> prefs.getLong(Prefs.PREFS_LAST_UPDATE_TIME, 0) >= now, 20000);
        assertEquals(0, updatesComplete);

        // checked within a day: the server is not asked
        server.setListLastModified(now);
        // The time of the first check, kept to show that a second check within a day leaves it
        // unchanged.
        long checked = prefs.getLong(Prefs.PREFS_LAST_UPDATE_TIME, 0);
        ListUpdateService.ListUpdaterServiceHelper.checkListUpdate(app);
        // The two zero-timeout waits around the half-second sleep give the check time to act
        // before the assertions.
        Host.waitFor(() -> true, 0);
        Thread.sleep(500);
        Host.waitFor(() -> true, 0);
        assertEquals(0, updatesComplete);
        assertEquals(checked, prefs.getLong(Prefs.PREFS_LAST_UPDATE_TIME, 0));

        // a newer list on the server: it is downloaded
        prefs.edit().putLong(Prefs.PREFS_LAST_UPDATE_TIME, now - 2 * DAY).apply();
        // A list one day old is newer than the update stored two days ago, so this check downloads
        // it.
        server.setListLastModified(now - DAY);
        ListUpdateService.ListUpdaterServiceHelper.checkListUpdate(app);
        Host.waitFor(() -> updatesComplete == 1, 20000);
        assertFalse(RadioList.getInstance().isEmpty());
    }
}
