/*
 * Reaches a station's history screen by tapping the info icon of its row and then the info
 * dialog's History button, and checks the rows loaded from Host's server. The last entry comes
 * first, rows fill the list's width, and the title is the station's name. The song menu offers a
 * web search, a YouTube search address and a clipboard copy of artist and title. Recreated, the
 * screen keeps the list it saved, or loads the history again if the saved list is empty. A station
 * with no history shows the loading error toast. setFailing on the metadata host makes the history
 * load fail.
 */
package com.garrorel.pcradip.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationHistoryFragmentTest {

    /**
     * Kept so that recreate() can rebuild the activity with its saved state.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.loadCatalogue();
        // the list was just checked: no update replaces the pages
        Prefs.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putLong(Prefs.PREFS_LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
        // setup() runs create, start and resume; the first page's rows come later, so openHistory
        // waits for them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Taps the station's info icon in its genre page and the dialog's History button. */
    private RecyclerView openHistory(String stationName) throws Exception {
        Host.waitFor(() -> activity.<RecyclerView>findViewById(R.id.rvStations).getChildCount() > 0, 5000);
        ArrayList<View> rows = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(rows, stationName, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent().getParent()).findViewById(R.id.ivInfo).performClick();
        // The info dialog is the latest one; its positive button opens the history.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Navigation ends on the history destination before its list is looked up.
        Host.waitFor(() -> activity.navController.getCurrentDestination().getId() == R.id.stationHistoryFragment, 5000);
        return activity.findViewById(R.id.rvHistory);
    }

    /**
     * Text of the view with that id in the i-th laid-out row.
     */
    private String row(RecyclerView history, int i, int id) {
        return ((TextView) history.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Taps the first row, picks an item in its menu and returns the activity it started, or null
     * when the item starts none, as with the copy.
     */
    private Intent songMenu(RecyclerView history, int item) {
        history.getChildAt(0).performClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void historyListsTheLastEntryFirstAndItsMenuCopiesArtistAndTitle() throws Exception {
        RecyclerView history = openHistory("Rock Wave");
        // Three entries come from the server; up to ten seconds are allowed.
        Host.waitFor(() -> history.getChildCount() == 3, 10000);
        // Rows show title then artist, while the searches below put the artist first.
        assertEquals("Slow Orbit - Mira Kestrel", row(history, 0, R.id.tvTitle));
        assertEquals("2024-05-01 20:09", row(history, 0, R.id.tvInfo));
        assertEquals("Night Ferry - Silver Harbour", row(history, 2, R.id.tvTitle));
        // Each row is as wide as the list.
        assertEquals(history.getWidth(), history.getChildAt(0).getWidth());
        assertEquals("Rock Wave", activity.getSupportActionBar().getTitle());

        Intent search = songMenu(history, 0);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The web search query is artist and title with a space between them.
        assertEquals("Mira Kestrel Slow Orbit", search.getStringExtra(SearchManager.QUERY));
        assertEquals("https://www.youtube.com/results?search_query=Mira%20Kestrel%20Slow%20Orbit",
                songMenu(history, 1).getDataString());
        songMenu(history, 2);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the same artist and title text on the clipboard.
        assertEquals("Mira Kestrel Slow Orbit", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // recreated, it shows the list it saved
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView restored = activity.findViewById(R.id.rvHistory);
        // Three rows right after recreation with no wait: they come from saved state, not a new
        // load.
        assertEquals(3, restored.getChildCount());
        assertEquals("Slow Orbit - Mira Kestrel", row(restored, 0, R.id.tvTitle));
    }

    @Test
    public void recreatedWithAnEmptyListItLoadsTheHistoryAgain() throws Exception {
        // The metadata host fails, so the load ends in the error toast and an empty list.
        Host.server().setFailing("meta.streamhub.example", true);
        openHistory("Rock Wave");
        Host.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        // Turned back on before recreating, so the new load can succeed.
        Host.server().setFailing("meta.streamhub.example", false);
        activity = controller.recreate().get();
        RecyclerView restored = activity.findViewById(R.id.rvHistory);
        // An empty saved list makes the screen load again, which takes time, so this waits.
        Host.waitFor(() -> restored.getChildCount() == 3, 10000);
    }

    @Test
    public void aStationWithoutHistoryGivesTheErrorToast() throws Exception {
        // Stone Radio has no history on the server.
        openHistory("Stone Radio");
        Host.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        // The toast has the history loading error text.
        assertEquals(activity.getString(R.string.history_loading_error), ShadowToast.getTextOfLatestToast());
    }
}
