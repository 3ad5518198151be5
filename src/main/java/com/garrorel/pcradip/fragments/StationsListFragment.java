/*
 * Shows the stations of one genre page, chosen by a POSITION argument into RadioList's genre list,
 * and keeps the list in step with bus events. The adapter is built lazily: initFragment builds it
 * only if the SCROLL_STATE argument says the pager is idle; otherwise the build waits for
 * EventPagerInIdle. Taps post EventSelectStation, and the info button opens a dialog that can
 * navigate to the station's history. Other events update the group id, the playing marker or the
 * scroll position.
 */
package com.garrorel.pcradip.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorel.base.ui.fragments.BaseFragment;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.adapters.StationsRVAdapter;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.events.EventInvalidateListAdapters;
import com.garrorel.pcradip.events.EventPagerInIdle;
import com.garrorel.pcradip.events.EventScrollToStation;
import com.garrorel.pcradip.events.EventScrollToTop;
import com.garrorel.pcradip.events.EventSelectStation;
import com.garrorel.pcradip.events.EventStationStatus;
import com.garrorel.pcradip.service.RadioService;
import com.garrorel.pcradip.utils.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StationsListFragment extends BaseFragment {

    public static final String STATION_ID = "outState:stationId";
    public static final String PLAYBACK_STATUS = "outState:playbackStatus";
    public static final String GROUP_ID = "outState:groupId";
    /**
     * POSITION indexes RadioList's genres; SCROLL_STATE holds a RecyclerView scroll state
     * constant.
     */
    public static final String POSITION = "outState:position";
    public static final String SCROLL_STATE = "outState:scrollState";
    RecyclerView rvStations;
    View pbLoading;
    private RadioList radioList = RadioList.getInstance();
    private StationsRVAdapter rvAdapter;
    /**
     * Stays 0 when POSITION is beyond the genre list at init.
     */
    private int groupId;

    /**
     * With no adapter, it builds one, attaches it and marks the playing station from the
     * arguments; with an adapter that the RecyclerView lacks, it reattaches it with the current
     * group id; otherwise it does nothing, so repeated idle events do not rebuild.
     */
    private void loadAdapter() {
        if (rvAdapter == null) {
            rvAdapter = new StationsRVAdapter(groupId, getContext(), new StationsRVAdapter.OnStationClickListener() {
                @Override
                public void onStationClicked(RadioStation station) {
                    // Click and long click post the same event.
                    EventBus.getDefault().post(new EventSelectStation(station));
                }

                @Override
                public void onStationLongClicked(RadioStation station) {
                    EventBus.getDefault().post(new EventSelectStation(station));
                }

                @Override
                public void onInfoClicked(RadioStation station) {
                    showStationInfo(station);
                }
            });
            rvStations.setAdapter(rvAdapter);
            if (getArguments() != null && getArguments().containsKey(STATION_ID)) {
                RadioStation playingStation = radioList.getStation(getArguments().getInt(STATION_ID));
                if (playingStation != null) {
                    // The status argument is an ordinal; any state other than STOPPED counts as
                    // playing.
                    rvAdapter.setPlaying(getArguments().getInt(PLAYBACK_STATUS) != RadioService.PlaybackState.STOPPED.ordinal(),
                            playingStation);
                }
            }
            rvStations.scheduleLayoutAnimation();
            pbLoading.animate().alpha(0f).setDuration(500);
        } else if (rvStations.getAdapter() == null) {
            rvAdapter.setGroupId(groupId);
            rvStations.setAdapter(rvAdapter);
            pbLoading.animate().alpha(0f).setDuration(500);
        }
    }

    @Override
    protected void restoreState(Bundle state) {

    }

    @Override
    protected void saveState(Bundle state) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_stations_list;
    }

    @Override
    protected void releaseFragment() {

    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        LogHelper.i(TAG, "initFragment " + savedInstanceState + " " + getArguments());

        // Guards against an index past the end of the genre list; groupId then keeps its old
        // value.
        if (getArguments().getInt(POSITION) < RadioList.getInstance().getGenres().size()) {
            groupId = radioList.getGenres().get(getArguments().getInt(POSITION)).id;
        }

        rvStations.setHasFixedSize(true);

        // RecyclerView layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvStations.setLayoutManager(llm);

        // Pages created while the pager is not idle put off building their list until
        // EventPagerInIdle arrives.
        if (getArguments().getInt(SCROLL_STATE) == RecyclerView.SCROLL_STATE_IDLE) {
            loadAdapter();
        }
    }

    @Subscribe
    public void onEvent(EventInvalidateListAdapters event) {
        // Recomputes the group id, for example after the favourites-grouping preference changes;
        // if the position no longer maps to a genre, the adapter gets -1.
        if (radioList.getGenres().size() > getArguments().getInt(POSITION)) {
            groupId = radioList.getGenres().get(getArguments().getInt(POSITION)).id;
            if (rvAdapter != null) {
                rvAdapter.setGroupId(groupId);
                rvAdapter.notifyDataSetChanged();
            }
        } else {
            if (rvAdapter != null) {
                rvAdapter.setGroupId(-1);
                rvAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(EventPagerInIdle event) {
        Bundle args = getArguments();
        // Stores idle in the arguments so a later initFragment on this instance builds the list at
        // once.
        args.putInt(SCROLL_STATE, RecyclerView.SCROLL_STATE_IDLE);
        setArguments(args);
        loadAdapter();
    }

    @Subscribe
    public void onEvent(EventScrollToStation event) {
        // Scrolls only when the station is in this page's group or, when favourites form one
        // group, on any page; RadioList supplies the row position.
        if (groupId == event.station.genreId || radioList.isFavInOneGroup()) {
            rvStations.smoothScrollToPosition(radioList.getPositionInGroup(event.station, groupId));
        }
    }

    @Subscribe
    public void onEvent(EventScrollToTop event) {
        // Only the page whose group id matches the event scrolls to the top.
        if (groupId == event.genreId) {
            rvStations.smoothScrollToPosition(0);
        }
    }

    @Subscribe
    public void onEvent(EventStationStatus event) {
        // Before the adapter exists the status is dropped; only the status given in the arguments
        // is applied when it is built.
        if (rvAdapter != null) {
            rvAdapter.setPlaying(event.playbackState != RadioService.PlaybackState.STOPPED, event.station);
        }
    }


    private void showStationInfo(RadioStation station) {
        // The cached logo may be null, and the dialog is then shown without an icon.
        Bitmap logo = radioList.getLogoFromCache(station);
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.AppDialogTheme);
        builder.setTitle(station.name);
        builder.setMessage(station.desc);
        builder.setPositiveButton(R.string.menu_history, (dialog, which) -> {
            Bundle bundle = new Bundle();
            // The key string equals StationHistoryFragment.STATION_ID, which the history screen
            // reads.
            bundle.putInt(STATION_ID, station.id);
            navigate(R.id.action_global_stationHistoryFragment, bundle);
        });
        if (logo != null) {
            Drawable logoDrawable = new BitmapDrawable(getResources(), logo);
            builder.setIcon(logoDrawable);
        }
        builder.create().show();
    }

}
