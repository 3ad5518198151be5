/*
 * Robolectric UI tests that drive MainActivity against the loopback servers set up by Host. setUp
 * clears static state left by an earlier test, starts the server and builds the activity, then
 * waits until the tabs appear. Helpers read the tab titles, the rows of the visible page, the
 * drawer's genre counts and the tooltip views. Clicks and searches then run the main looper for
 * 500 ms, so posted UI work finishes before the assertions. The tests cover browsing and search,
 * favourites under the country filter, premium-only stream qualities and first-start tooltips.
 */
package com.garrorel.pcradip;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appstore.Purchases;
import it.sephiroth.android.library.tooltip.Tooltip;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Host.reset clears the RadioList, EventBus and LocalBroadcastManager singletons and any
        // open BASS streams before the activity is built, so this test cannot see the previous
        // application's list or receivers.
        Host.reset();
        // The server is created on the first call and reused by later tests.
        Host.server();
        start();
    }

    @After
    public void tearDown() {
        // The purchase flag is static, so without this reset later tests would run as premium.
        Purchases.setPurchasedInTest(false);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // waitFor keeps running the services the activity started and the main looper in 20 ms
        // steps until the catalogue's tabs exist, and fails after 20 s.
        Host.waitFor(() -> !tabs().isEmpty(), 20000);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void click(View view) {
        view.performClick();
        idle(500);
    }

    private List<String> tabs() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The rows of the page the pager shows. */
    private List<View> rows() {
        // Idling first lets an earlier tab change, filter or search redraw the page before its
        // rows are read.
        idle(500);
        ViewPager pager = activity.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ViewGroup list = page.getView().findViewById(R.id.rvStations);
        List<View> rows = new ArrayList<>();
        // Only attached children are listed, so rows scrolled out of view are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> titles(List<View> views) {
        List<String> titles = new ArrayList<>();
        for (View view : views) {
            titles.add(((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /** The drawer's genres with their counts. */
    private List<String> groups() {
        RecyclerView groups = activity.findViewById(R.id.rvGroups);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            View row = groups.getChildAt(i);
            // Joins title and count, for example "Rock 4".
            texts.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " " + ((TextView) row.findViewById(R.id.tvCount)).getText());
        }
        return texts;
    }

    private View row(String title) {
        // A missing title gives index -1, so get throws and the test fails at this lookup.
        return rows().get(titles(rows()).indexOf(title));
    }

    private List<String> tooltips() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Tooltips are found as views added straight into the content view.
            if (content.getChildAt(i) instanceof Tooltip.TooltipView) {
                texts.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private void search(String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // The text is set without submitting, so the assertions rely on the lists filtering as the
        // text changes.
        searchView.setQuery(text, false);
        idle(500);
    }

    @Test
    public void firstStartShowsTheCatalogueTheDrawerPicksAGenreAndSearchNarrowsThePages() throws Exception {
        assertEquals(asList("Featured", "Rock", "Jazz"), tabs());
        assertEquals(asList("Rock Wave", "Blue Note Hour"), titles(rows()));

        // Clicking the third genre, Jazz, moves the pager to index 2 and shows all four Jazz
        // stations.
        assertEquals(asList("Featured 2", "Rock 4", "Jazz 4"), groups());
        click(((RecyclerView) activity.findViewById(R.id.rvGroups)).getChildAt(2));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(asList("Blue Note Hour", "Fusion Point", "Late Swing", "Cellar Club"), titles(rows()));

        // Only a Rock station matches, so the other tabs disappear and the drawer count drops to
        // 1; an empty query brings all three tabs back.
        search("Stone");
        assertEquals(asList("Rock"), tabs());
        assertEquals(asList("Stone Radio"), titles(rows()));
        assertEquals(asList("Rock 1"), groups());
        search("");
        assertEquals(asList("Featured", "Rock", "Jazz"), tabs());
    }

    @Test
    public void starMakesAFavouriteThatStaysThroughTheCountryFilterAndFavouritesModeShowsOnlyIt() throws Exception {
        // With no favourites, the button only shows a toast and the tabs stay as they were.
        click(R.id.fabFavorites);
        assertEquals(activity.getString(R.string.no_favs), ShadowToast.getTextOfLatestToast());
        assertEquals(3, tabs().size());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        click(row("Garage Beat").findViewById(R.id.ivFav));
        // The row is looked up again after the click, because the click idles and the list may
        // rebind its views.
        ImageView star = row("Garage Beat").findViewById(R.id.ivFav);
        assertEquals(R.drawable.ic_star_selected, shadowOf(star.getDrawable()).getCreatedFromResId());

        click(R.id.btnCountries);
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking the second country puts its name on the button, removes the Featured tab and
        // lowers the counts to Rock 3 and Jazz 2.
        countries.performItemClick(null, 1, 1);
        idle(500);
        assertEquals("Northland", ((Button) activity.findViewById(R.id.btnCountries)).getText().toString());
        assertEquals(asList("Rock", "Jazz"), tabs());
        assertEquals(asList("Rock 3", "Jazz 2"), groups());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        // The starred station stays listed under Rock with the filter on.
        assertEquals(asList("Rock Wave", "Stone Radio", "Garage Beat"), titles(rows()));

        click(R.id.fabFavorites);
        assertEquals(asList("Favorites"), tabs());
        assertEquals(asList("Garage Beat"), titles(rows()));
    }

    @Test
    public void otherQualitiesNeedPremium() throws Exception {
        RadioGroup quality = activity.findViewById(R.id.rgQuality);
        // Without a purchase, the low quality opens the activation dialog and the choice falls
        // back to medium.
        click(R.id.rgBtnQualityLow);
        assertEquals(R.id.activationDialog, activity.navController.getCurrentDestination().getId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.id.rgBtnQualityMed, quality.getCheckedRadioButtonId());
        // The stored value stays 1 for medium; because the default is also 1, this holds even when
        // nothing was stored.
        assertEquals(1, Prefs.getPrefs(activity).getInt(Prefs.PREFS_STREAM_QUALITY, 1));
        ShadowDialog.getLatestDialog().dismiss();
        idle(500);

        // Once purchased, high quality is accepted: navigation stays on the pager, 2 is stored and
        // the premium button hides.
        Purchases.setPurchasedInTest(true);
        click(R.id.rgBtnQualityHi);
        assertEquals(R.id.stationsPagerFragment, activity.navController.getCurrentDestination().getId());
        assertEquals(R.id.rgBtnQualityHi, quality.getCheckedRadioButtonId());
        assertEquals(2, Prefs.getPrefs(activity).getInt(Prefs.PREFS_STREAM_QUALITY, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.btnPremium).getVisibility());
    }

    @Test
    public void drawerTooltipsShowOnTheFirstStartOnlyAndHelpShowsThemAgain() throws Exception {
        List<String> drawerTips = asList(activity.getString(R.string.tooltip_favorites), activity.getString(R.string.tooltip_drawer_menu));
        // The delay gives the first-start tooltips time to appear.
        idle(1500);
        assertEquals(drawerTips, tooltips());

        // Restarting in the same test keeps the preferences, so the second start counts as a later
        // one and shows no tips, even with the drawer open.
        controller.pause().stop().destroy();
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(1500);
        assertEquals(asList(), tooltips());
        drawer.closeDrawer(GravityCompat.START, false);

        // Help shows both drawer tips again.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        idle(500);
        assertEquals(drawerTips, tooltips());
    }
}
