/*
 * Tests the dock screen that MainActivity's menu opens. It checks that the carousel is centred on
 * the current station, that swipes, taps and the next, previous and stop buttons send commands to
 * RadioService, and that closing brings back the action bar and clears the screen-on flag. It also
 * checks that a touch on the spectrum sends the EQ volume but stores it only on release, that the
 * favourites button needs a favourite, and that help shows the tooltips again. Commands are read
 * as service intents from Robolectric's queue. sent() empties that queue, so each check sees only
 * what came since the last call.
 */
package com.garrorel.pcradip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.service.RadioService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DockModeFragmentTest {

    private Application app;
    private MainActivity activity;
    private RadioList radioList;
    private RecyclerView carousel;

    @Before
    public void setUp() throws Exception {
        Host.server();
        radioList = Host.loadCatalogue();
        app = RuntimeEnvironment.getApplication();
        // Marking the list as just updated keeps a list update from starting and changing the
        // pages.
        Prefs.getPrefs(app).edit().putLong(Prefs.PREFS_LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runStartedServices();
        // The fourth station is made current, so the carousel should open centred at position 3.
        radioList.setCurrentStation(radioList.getStationsList()[3]);
        shadowOf(activity).clickMenuItem(R.id.action_dock_mode);
        // the dock asks the service for its status; the reply shows the carousel
        Host.waitFor(() -> activity.findViewById(R.id.rvStations).getVisibility() == View.VISIBLE, 5000);
        // Taken after the wait, once the status reply has made it visible.
        carousel = activity.findViewById(R.id.rvStations);
    }

    /** The commands the app has sent to RadioService since the last call. */
    private List<Intent> sent() {
        // Idling first lets click handlers run and start their services before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Fails unless exactly one command came since the last drain, and that command has the given
     * action.
     */
    private Intent sentOne(String action) {
        List<Intent> intents = sent();
        assertEquals(1, intents.size());
        assertEquals(action, intents.get(0).getAction());
        return intents.get(0);
    }

    /**
     * -1 means the play command had no station id.
     */
    private int playedId() {
        return sentOne(RadioService.ACTION_PLAY_STREAM).getIntExtra(RadioService.FIELD_STATION_ID, -1);
    }

    private int centre() {
        return ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition();
    }

    /**
     * The carousel lays out only some items, and child order is not adapter order, so children are
     * matched by adapter position; an item that is not laid out fails.
     */
    private View child(int position) {
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View view = carousel.getChildAt(i);
            if (carousel.getChildAdapterPosition(view) == position) {
                return view;
            }
        }
        throw new AssertionError("no item " + position);
    }

    /**
     * Down at the centre, ten moves over 200 ms to x + dx, then up at 220 ms; three idle seconds
     * let the carousel settle. A negative dx drags left: half the width moves the centre from 3 to
     * 4.
     */
    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        float x = carousel.getWidth() / 2f, y = carousel.getHeight() / 2f;
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Idling after each click lets the click take effect and keeps the next tap from falling
     * inside the debounce.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // taps closer together than ButterKnife's debounce are dropped
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while the window has the keep-screen-on flag, which the dock sets and closing clears.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * The view's y on screen, used to compare where views sit against each other.
     */
    private int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * True if any view in the window shows the text of that string resource.
     */
    private boolean shown(int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    @Test
    public void dockShowsTheCarouselAtTheCurrentStationAndItsControlsPlay() throws Exception {
        RadioStation[] stations = radioList.getStationsList();
        RadioStation current = radioList.getCurrentStation();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(keepsScreenOn());
        View close = activity.findViewById(R.id.btnClose);
        // The close button lies fully inside the window, from top 0 to the decor view's height.
        assertTrue(top(close) >= 0 && top(close) + close.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertEquals(3, centre());
        // the logo tints the controls and, blurred, fills the background
        Host.waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.ivBlurredImage2)).getDrawable() != null, 5000);
        // Drains the commands sent while the dock opened, so the swipe's play command is the only
        // one counted.
        sent();

        swipe(-carousel.getWidth() / 2f);
        assertEquals(4, centre());
        // Moving to a new centre plays the station there.
        assertEquals(stations[centre()].id, playedId());
        child(centre() + 1).performClick();
        // Tapping the item right of centre plays that station.
        assertEquals(stations[centre() + 1].id, playedId());
        // the centre logo plays the current station; the service stops it when it is playing
        child(centre()).performClick();
        assertEquals(current.id, playedId());

        click(R.id.btnNext);
        // The buttons send the station that RadioList gives as next or previous.
        assertEquals(radioList.getNextStation().id, playedId());
        click(R.id.btnPrev);
        assertEquals(radioList.getPrevStation().id, playedId());
        click(R.id.btnStop);
        // Stop sends exactly one stop command and no play command.
        sentOne(RadioService.ACTION_STOP_PLAYBACK);

        click(R.id.btnClose);
        assertEquals(R.id.stationsPagerFragment, activity.navController.getCurrentDestination().getId());
        assertTrue(activity.getSupportActionBar().isShowing());
        View actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The tabs start below the action bar's bottom, so the bar no longer covers them.
        assertTrue(top(activity.findViewById(R.id.tabs)) >= top(actionBar) + actionBar.getHeight());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void onlyAFinishedSeekOnTheSpectrumStoresTheVolumeAndBothSendIt() throws Exception {
        View spectrum = activity.findViewById(R.id.spectrumView);
        // Three quarters of the width, which shows up below as a stored volume of 0.75.
        float x = spectrum.getWidth() * 0.75f;
        long t = SystemClock.uptimeMillis();
        spectrum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        spectrum.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        // Down and move have not stored anything yet.
        assertFalse(Prefs.getPrefs(app).contains(Prefs.PREF_EQ_VOLUME));
        spectrum.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
        // Release stores the volume.
        assertEquals(0.75f, Prefs.getPrefs(app).getFloat(Prefs.PREF_EQ_VOLUME, 0), 0.001f);

        List<Intent> intents = sent();
        // Both the move and the release send the change, each with the same EQ line and a gain of
        // 0.75.
        assertEquals(2, intents.size());
        for (Intent intent : intents) {
            assertEquals(RadioService.ACTION_CHANGE_EQ_PARAM, intent.getAction());
            assertEquals(-3, intent.getIntExtra(RadioService.FIELD_EQ_LINE, 0));
            assertEquals(0.75f, intent.getFloatExtra(RadioService.FIELD_EQ_GAIN, 0), 0.001f);
        }
    }

    @Test
    public void favouritesNeedAFavouriteAndHelpShowsTheTooltipsAgain() throws Exception {
        click(R.id.btnFavorite);
        // With no favourites, the button shows the no_favs toast and favourite mode stays off.
        assertEquals(activity.getString(R.string.no_favs), ShadowToast.getTextOfLatestToast());
        assertFalse(radioList.inFavMode());

        RadioStation favourite = radioList.getStationsList()[3];
        radioList.setFavorite(favourite.id, true);
        click(R.id.btnFavorite);
        assertTrue(radioList.inFavMode());
        shadowOf(Looper.getMainLooper()).idle();
        // With one favourite, favourite mode leaves the carousel with one item after the idle.
        assertEquals(1, carousel.getAdapter().getItemCount());
        click(R.id.btnFavorite);
        // A second tap leaves favourite mode.
        assertFalse(radioList.inFavMode());

        // the first-time tooltips have timed out; help shows them again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertFalse(shown(R.string.tooltip_dock_swipe));
        click(R.id.btnHelp);
        assertTrue(shown(R.string.tooltip_dock_swipe));
        assertTrue(shown(R.string.tooltip_dock_spectrum));
    }
}
