/*
 * Shows one StationsListFragment page per genre of RadioList, with the genres as tabs. Each new
 * page gets its position, the pager's scroll state and, from the sticky EventStationStatus, the
 * station id and playback state. EventSelectGroup moves to a genre's page and
 * EventInvalidatePagerAdapter rebuilds all pages. Reselecting a tab asks its page to scroll to the
 * top, and the pager coming to rest posts EventPagerInIdle.
 */
package com.garrorel.pcradip.fragments;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrorel.base.ui.fragments.BaseFragment;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.events.EventInvalidatePagerAdapter;
import com.garrorel.pcradip.events.EventPagerInIdle;
import com.garrorel.pcradip.events.EventScrollToTop;
import com.garrorel.pcradip.events.EventSelectGroup;
import com.garrorel.pcradip.events.EventStationStatus;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The start screen: one StationsListFragment page a genre, with the genres as tabs.
 */
public class StationsPagerFragment extends BaseFragment {

    private ViewPager pager;
    private final RadioList radioList = RadioList.getInstance();
    /**
     * Updated by the page-change listener and passed to each page created while the pager moves.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_stations_pager;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        pager = getView().findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // null until a status has been posted; the page then gets no station id or
                // playback state.
                EventStationStatus status = EventBus.getDefault().getStickyEvent(EventStationStatus.class);
                Bundle args = new Bundle();
                args.putInt(StationsListFragment.POSITION, position);
                args.putInt(StationsListFragment.SCROLL_STATE, scrollState);
                if (status != null) {
                    args.putInt(StationsListFragment.STATION_ID, status.station.id);
                    // Sent as an ordinal, so the page must map it back with the same PlaybackState
                    // order; reordering that enum changes what pages read.
                    args.putInt(StationsListFragment.PLAYBACK_STATUS, status.playbackState.ordinal());
                }
                Fragment page = new StationsListFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                // Read live from RadioList, so after its genres change the adapter must be
                // notified before the pager asks again.
                return radioList.getGenres().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return radioList.getGenres().get(position).name;
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page counts as gone, so notifyDataSetChanged rebuilds all pages with fresh
                // arguments; pages would otherwise keep stale data.
                return PagerAdapter.POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Only the idle state is announced; dragging and settling are just recorded.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(new EventPagerInIdle());
                }
            }
        });
        TabLayout tabs = getView().findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Carries the reselected genre's id so only that page scrolls to its top.
                EventBus.getDefault().post(new EventScrollToTop(radioList.getGenres().get(tab.getPosition()).id));
            }
        });
    }

    @Subscribe
    public void onEvent(EventSelectGroup event) {
        // indexOf matches by id through GroupItem.equals; -1 when the genre is not in the current
        // list.
        int position = radioList.getGenres().indexOf(event.item);
        // With -1 the page stays as it is, but the drawer is still closed.
        if (position >= 0) {
            pager.setCurrentItem(position);
        }
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
    }

    @Subscribe
    public void onEvent(EventInvalidatePagerAdapter event) {
        // Together with POSITION_NONE this recreates every page.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void releaseFragment() {
    }
}
