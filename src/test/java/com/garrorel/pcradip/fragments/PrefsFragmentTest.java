/*
 * Opens settings from MainActivity's menu, changes preferences in PrefsFragment, goes back and
 * checks the station pager. Sort by name reorders the rows of the first page. Groups in favourites
 * splits the single Favorites tab into the favourites' genres. A new language asks for
 * confirmation, then queues a list update, finishes the activity and starts a restart intent. The
 * activity built from that intent has the chosen locale, and "System" gives back the default
 * Locale.US.
 */
package com.garrorel.pcradip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.events.EventToggleFavorites;
import com.garrorel.pcradip.service.ListUpdateService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrefsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.loadCatalogue();
        // setup() runs create, start and resume, so the pager and its first page are on screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling carries out the navigation; the nav host's primary navigation fragment is then the
     * settings screen.
     */
    private PrefsFragment openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Idling after back lets the station pages be rebuilt with the new settings.
     */
    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> tabs() {
        // Page titles come from the adapter, so they count pages that are not laid out.
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
        return titles;
    }

    private List<String> shownStations() {
        // findViewById returns the first rvStations under the pager, and only its laid-out rows
        // are read, in child order.
        RecyclerView list = activity.findViewById(R.id.pager).findViewById(R.id.rvStations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return names;
    }

    @Test
    public void sortByNameAndGroupsInFavouritesRebuildTheStationPages() {
        // Database order on the first page; sorting by name swaps the two.
        assertEquals(List.of("Rock Wave", "Blue Note Hour"), shownStations());
        ((TwoStatePreference) openSettings().findPreference("pref_sort_by_name")).setChecked(true);
        back();
        assertEquals(List.of("Blue Note Hour", "Rock Wave"), shownStations());

        RadioList.getInstance().setFavorite(101, true);
        RadioList.getInstance().setFavorite(104, true);
        // The event puts the pager into favourite mode; idling delivers it on the main looper.
        EventBus.getDefault().post(new EventToggleFavorites());
        shadowOf(Looper.getMainLooper()).idle();
        // Favourites in one group give a single Favorites tab.
        assertEquals(List.of("Favorites"), tabs());
        ((TwoStatePreference) openSettings().findPreference("pref_groups_in_favs")).setChecked(true);
        back();
        // With groups on, each favourite's genre becomes its own tab: 101's Rock and 104's Jazz.
        assertEquals(List.of("Rock", "Jazz"), tabs());
    }

    @Test
    public void newLanguageAsksThenReloadsTheListAndRestartsInThatLanguage() {
        // US English is the starting locale, so "en" is a change that needs confirming.
        assertEquals(Locale.US, activity.getResources().getConfiguration().getLocales().get(0));
        ((ListPreference) openSettings().findPreference("pref_language")).setValue("en");
        // Setting the value raises the confirmation, which is then the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lang_change_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        List<String> actions = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(service.getAction());
        }
        // The actions are passed as the message, so a failure prints what was started instead.
        assertTrue(actions.toString(), actions.contains(ListUpdateService.ACTION_UPDATE_LIST));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart intent builds a new activity, as the system would after the finish.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.ENGLISH, restarted.getResources().getConfiguration().getLocales().get(0));

        // back to the system's language
        activity = restarted;
        ((ListPreference) openSettings().findPreference("pref_language")).setValue("System");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After "System" is confirmed, the restart returns to the default Locale.US.
        restart = shadowOf(activity).getNextStartedActivity();
        restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.US, restarted.getResources().getConfiguration().getLocales().get(0));
    }
}
