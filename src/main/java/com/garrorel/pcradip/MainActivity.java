/*
 * Hosts navigation and the drawer, and turns the playback service's broadcasts into a sticky
 * EventStationStatus that fragments read later. On first creation it starts a full list download,
 * or an update check, and optionally resumes playback. It handles station selection, favourites
 * toggling and list-update completion. It also handles search input by changing RadioList and then
 * posting adapter invalidation events. The service listener is registered in onStart and dropped
 * in onStop.
 */
package com.garrorel.pcradip;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.garrorel.base.ui.activities.BaseActivity;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.dialogs.SleepTimeDialog;
import com.garrorel.pcradip.events.EventInvalidateListAdapters;
import com.garrorel.pcradip.events.EventInvalidatePagerAdapter;
import com.garrorel.pcradip.events.EventListUpdateComplete;
import com.garrorel.pcradip.events.EventScrollToStation;
import com.garrorel.pcradip.events.EventSelectStation;
import com.garrorel.pcradip.events.EventShowHelp;
import com.garrorel.pcradip.events.EventStationStatus;
import com.garrorel.pcradip.events.EventToggleFavorites;
import com.garrorel.pcradip.service.ListUpdateService.ListUpdaterServiceHelper;
import com.garrorel.pcradip.service.RadioEventsListener;
import com.garrorel.pcradip.service.RadioService;
import com.garrorel.pcradip.service.RadioServiceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import appstore.Purchases;

/**
 * The main screen: the stations pager (or another destination) in a navigation host, the drawer
 * menu, and the options menu. It starts the list download or update check, turns the playback
 * service's broadcasts into EventStationStatus and handles the events no fragment handles.
 */
public class MainActivity extends BaseActivity {

    public NavController navController;
    private DrawerLayout drawerLayout;
    private RadioList radioList;
    private RadioServiceHelper radioHelper;

    /**
     * Only status changes are forwarded; song info and buffering callbacks do nothing here.
     */
    private final RadioEventsListener radioEventsListener = new RadioEventsListener() {
        @Override
        public void onLastStatus(boolean isPlaying, int stationId, int streamHandle, String radioTitle, String songInfo) {
            // The status reply only says whether the service is playing, so a freshly registered
            // screen learns PLAY or STOPPED and nothing finer.
            postStatus(isPlaying ? RadioService.PlaybackState.PLAY : RadioService.PlaybackState.STOPPED);
        }

        @Override
        public void onStartConnecting(int stationId, String radioTitle) {
            postStatus(RadioService.PlaybackState.CONNECTING);
            // Scrolls the lists to the station now being connected.
            EventBus.getDefault().post(new EventScrollToStation(radioList.getCurrentStation()));
        }

        @Override
        public void onSongInfo(int stationId, String radioTitle, String songInfo) {
        }

        @Override
        public void onStartPlayback(int stationId, int streamHandle, String radioTitle) {
            postStatus(RadioService.PlaybackState.PLAY);
        }

        @Override
        public void onBuffering(int percents) {
        }

        @Override
        public void onBufferStatus(int status) {
        }

        @Override
        public void onStopPlayback(int stationId, String radioTitle, boolean onErrorStop) {
            postStatus(RadioService.PlaybackState.STOPPED);
        }
    };

    private void postStatus(RadioService.PlaybackState state) {
        // Posted sticky so pages built later, such as the pager's new pages, can read the last
        // state. The station comes from RadioList's current station, not from the broadcast's id.
        EventBus.getDefault().postSticky(new EventStationStatus(radioList.getCurrentStation(), state));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radioList = RadioList.getInstance();
        bindBaseUI(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Assumes the layout holds a NavHostFragment under this id; otherwise the cast or
        // getNavController fails.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController, drawerLayout);
        // Created here but listening only between onStart and onStop.
        radioHelper = new RadioServiceHelper(this, radioEventsListener);

        // Skipped on recreation, such as rotation, so the list is not fetched again and playback
        // is not restarted.
        if (savedInstanceState == null) {
            if (radioList.isEmpty()) {
                ListUpdaterServiceHelper.updateList(this);
                // first start: the drawer is open, so its help tooltips are seen
                drawerLayout.openDrawer(GravityCompat.START);
            } else if (Prefs.getPrefs(this).getBoolean(Prefs.PREF_AUTOMATIC_LIST_UPDATE, true)) {
                // Automatic update checks default to on; a full download is started only when the
                // list is empty.
                ListUpdaterServiceHelper.checkListUpdate(this);
            }
            // Resume defaults to off and needs stations to choose from.
            if (Prefs.getPrefs(this).getBoolean(Prefs.PREF_RESUME_ON_START, false) && !radioList.isEmpty()) {
                Intent intent = new Intent(this, RadioService.class);
                intent.setAction(RadioService.ACTION_AUTOSTART);
                // true asks for a foreground start, which the service must then honour with
                // startForeground on Android 8 and later.
                RadioServiceHelper.startServiceCompat(this, intent, true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // true asks the service for its status at once, so the sticky status is refreshed each
        // time the screen becomes visible.
        radioHelper.register(true);
    }

    @Override
    public void onStop() {
        radioHelper.unregister();
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, drawerLayout) || super.onSupportNavigateUp();
    }

    public boolean isActivated() {
        return Purchases.isPurchased(this);
    }

    // without the show/hide animation, which would move the content with the bar and leave it there
    public void hideToolbar() {
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().hide();
    }

    public void showToolbar() {
        getSupportActionBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // false leaves submit to the SearchView's default handling; filtering already
                // happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; both the pager and the lists are invalidated because
                // both read the filtered data.
                radioList.setSearchText(newText);
                EventBus.getDefault().post(new EventInvalidatePagerAdapter());
                EventBus.getDefault().post(new EventInvalidateListAdapters());
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sleep_timer) {
            SleepTimeDialog.newInstance().show(getSupportFragmentManager(), SleepTimeDialog.TAG);
        } else if (id == R.id.action_dock_mode) {
            navController.navigate(R.id.action_global_dockModeFragment);
        } else if (id == R.id.action_settings) {
            navController.navigate(R.id.action_global_prefsFragment);
        } else if (id == R.id.action_help) {
            // the help tooltips point into the drawer
            drawerLayout.openDrawer(GravityCompat.START, false);
            EventBus.getDefault().post(new EventShowHelp());
        } else {
            // Unknown items, including the drawer's home button, go to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe
    public void onEvent(EventSelectStation event) {
        RadioStation station = event.station;
        // Falls back to medium quality when the preference is unset.
        int quality = Prefs.getPrefs(this).getInt(Prefs.PREFS_STREAM_QUALITY, RadioList.QUALITY_MED);
        if (station != null) {
            RadioServiceHelper.playStream(this, station.id, quality, station.name);
        } else {
            // posted after a quality change: the playing station goes on at the new quality
            EventStationStatus status = EventBus.getDefault().getStickyEvent(EventStationStatus.class);
            // Example: while the sticky status is PLAY, the current station is started again at
            // the new quality; while it is STOPPED or CONNECTING, or when no status exists yet,
            // nothing happens.
            if (status != null && status.playbackState == RadioService.PlaybackState.PLAY) {
                station = radioList.getCurrentStation();
                RadioServiceHelper.playStream(this, station.id, quality, station.name);
            }
        }
    }

    @Subscribe
    public void onEvent(EventToggleFavorites event) {
        // Entering favourites mode needs at least one favourite; leaving it is always allowed.
        if (!radioList.inFavMode() && !radioList.haveFavorites()) {
            Toast.makeText(this, R.string.no_favs, Toast.LENGTH_SHORT).show();
            return;
        }
        radioList.setFavoriteMode(!radioList.inFavMode());
        EventBus.getDefault().post(new EventInvalidatePagerAdapter());
        EventBus.getDefault().post(new EventInvalidateListAdapters());
    }

    @Subscribe
    public void onEvent(EventListUpdateComplete event) {
        // The cache is dropped before the adapters are invalidated, so they read the new list.
        radioList.invalidateCache();
        EventBus.getDefault().post(new EventInvalidatePagerAdapter());
        EventBus.getDefault().post(new EventInvalidateListAdapters());
    }
}
