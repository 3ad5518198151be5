/*
 * Runs the phone player screen. It lists stations either as genre groups in an expandable list or
 * as a flat grid, and both views are fed by the shared RadioList singleton. Playback is started
 * through static AudioEffectsController calls, and the service reports back through
 * playbackListener, whose callbacks set currentChannel, highlight the active row in both adapters
 * and update the play button, logo and song title. Quality, last channel, favourites mode, group
 * view and country are kept in one private SharedPreferences, so initPlayer has to run before the
 * other methods because it assigns radioList and prefs. List downloads and update-date checks run
 * on worker threads and send their UI work back through handler.
 */
package com.garrorel.pcradio.fragments;

import am.BaseFragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aq.AppLogger;
import aq.CacheKeys;
import aq.CompletionListener;
import aq.UrlLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.garrorel.pcradio.AppConfig;
import com.garrorel.pcradio.RadioActivity;
import com.garrorel.pcradio.adapters.ChannelsGroupAdapter;
import com.garrorel.pcradio.adapters.ChannelsListAdapter;
import com.garrorel.pcradio.data.CountryItem;
import com.garrorel.pcradio.data.RadioChannel;
import com.garrorel.pcradio.data.RadioList;
import com.garrorel.pcradio.dialogs.SleepTimeDialog;
import com.garrorel.pcradio.service.AudioEffectsController;
import com.garrorel.pcradio.service.PlaybackListener;
import com.garrorel.pcradip.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhonePlayerFragment extends BaseFragment {

    /**
     * Created with the looper of the thread that constructs the fragment; worker threads post
     * toasts, list refreshes and update triggers through it.
     */
    Handler handler = new Handler();

    @BindView
    TextView tvSong;

    @BindView
    ImageView ivImage;

    @BindView
    ImageButton btnFavorites;

    @BindView
    ImageButton btnPlay;

    @BindView
    ImageButton btnQuality;

    @BindView
    View qualityChooser;

    @BindView
    ExpandableListView lvChannelsGroup;

    @BindView
    GridView lvChannelsList;

    ChannelsGroupAdapter groupAdapter;

    ChannelsListAdapter listAdapter;

    MaterialDialog progressDialog;

    /**
     * Set only by the playbackListener callbacks, from the channel id the service reports. It
     * becomes null when that id is not found in radioList.
     */
    RadioChannel currentChannel;

    SearchView searchView;

    SharedPreferences prefs;

    /**
     * Restored from prefs in initPlayer and changed only through setFavoriteMode, which also saves
     * it.
     */
    boolean favoriteMode = false;

    boolean groupView = true;

    /**
     * An empty string means no filter. A non-empty value is put back into a newly created search
     * view by setupSearchMenu.
     */
    String searchQuery = "";

    AudioEffectsController playbackController;

    View.OnClickListener openSiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlLauncher.openUrl(getActivity(), AppConfig.SITE_URL);
        }
    };

    /**
     * A null argument means "play again what was current". If there is no current channel either,
     * the service is only asked to resume.
     */
    private void playChannel(RadioChannel channel) {
        if (channel == null && currentChannel == null) {
            AudioEffectsController.resumePlayback(getActivity());
            return;
        }

        if (channel == null) {
            channel = currentChannel;
        }

        AppLogger.logValues("PhonePlayerFragment", "playChannel ", channel.id, " ", channel.name);

        // Falls back to QUALITY_MED when no quality was ever saved, and the button icon is synced
        // to the value actually sent.
        int quality = prefs.getInt("Quality", RadioList.QUALITY_MED);
        updateQualityIcon(quality);

        prefs.edit().putInt("lastChannelId", channel.id).apply();

        CacheKeys.loadChannelImage(getActivity(), channel, ivImage, null);
        // currentChannel is not set here; it changes only once the service confirms through
        // onStartConnecting or onStartPlayback.
        AudioEffectsController.playChannel(getActivity(), channel.id, quality, channel.name);
    }

    private void changeQuality(int quality) {
        // Only medium quality is available without activation
        if (!((RadioActivity) getActivity()).isActivated() && quality != 1) {
            // The chooser is closed on this path as well, and the rejected quality is neither
            // saved nor applied.
            showActivateDialog2();
            hideQualityChooser();
            return;
        }
        updateQualityIcon(quality);
        // The value is saved before playChannel, which reads it back from prefs. With no current
        // channel, playChannel only resumes.
        prefs.edit().putInt("Quality", quality).apply();
        hideQualityChooser();
        playChannel(currentChannel);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(getActivity(), text + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * A value matching none of the three constants leaves the current icon unchanged.
     */
    private void updateQualityIcon(int quality) {
        switch (quality) {
            case RadioList.QUALITY_LOW:
                btnQuality.setImageResource(R.drawable.btn_low);
                break;
            case RadioList.QUALITY_MED:
                btnQuality.setImageResource(R.drawable.btn_med);
                break;
            case RadioList.QUALITY_HI:
                btnQuality.setImageResource(R.drawable.btn_hi);
                break;
        }
    }

    /**
     * A null title is ignored. A title that matches the shown text, ignoring case, does not reset
     * the view. An empty string shows default_song, which is what onStopPlayback relies on when it
     * passes "".
     */
    private void setSongTitle(String songTitle) {
        if (songTitle != null && !tvSong.getText().toString().equalsIgnoreCase(songTitle)) {
            if (songTitle.length() < 1) {
                tvSong.setText(getString(R.string.default_song));
            } else {
                tvSong.setText(songTitle);
            }
        }
    }

    /**
     * Points to the RadioList singleton from initPlayer onward; its filters (country, favourites,
     * search, group mode) decide what both adapters show.
     */
    RadioList radioList;

    /**
     * Shows exactly one of the two list views and switches radioList to the matching mode. It then
     * refreshes and saves the choice, so onPrepareOptionsMenu offers the other view next time.
     */
    private void setGroupView(boolean groupView) {
        if (groupView) {
            lvChannelsGroup.setVisibility(View.VISIBLE);
            if (lvChannelsList.getVisibility() == View.VISIBLE) {
                lvChannelsList.setVisibility(View.GONE);
            }
        } else {
            lvChannelsList.setVisibility(View.VISIBLE);
            if (lvChannelsGroup.getVisibility() == View.VISIBLE) {
                lvChannelsGroup.setVisibility(View.GONE);
            }
        }

        this.groupView = groupView;
        this.radioList.setGroupMode(groupView);
        reloadLists();

        prefs.edit().putBoolean("groupView", groupView).apply();
    }

    /**
     * Attaches an empty arguments Bundle; nothing else is passed in.
     */
    public static Fragment newInstance() {
        PhonePlayerFragment fragment = new PhonePlayerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * With true and a non-empty list, it only checks the server date, and only if pref_list_update
     * is on (default on). With false, or when the list is empty, it downloads at once. For
     * example, the menu's update item passes false and always downloads.
     */
    private void updateRadioList(boolean ignoreUpdateDate) {
        if (!RadioList.getInstance().isEmpty() && ignoreUpdateDate) {
            if (prefs.getBoolean("pref_list_update", true) && ignoreUpdateDate) {
                checkListUpdateDate();
            }
        } else {
            downloadRadioList();
        }
    }

    /**
     * Builds both adapters and wires the clicks. It ends by reading the saved view mode, and
     * setGroupView then triggers the first reload.
     */
    private void setupLists() {
        tvSong.setSelected(true);

        groupAdapter = new ChannelsGroupAdapter(getActivity());
        listAdapter = new ChannelsListAdapter(getActivity());

        lvChannelsGroup.setAdapter(groupAdapter);
        lvChannelsGroup.setGroupIndicator(null);
        lvChannelsGroup
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    public boolean onGroupClick(
                            ExpandableListView parent, View v,
                            int groupPosition, long id) {
                        // Returning false lets the list handle expand and collapse by itself.
                        return false;
                    }
                });

        // groupView still holds its field value here; the stored preference is only read further
        // down.
        if (!favoriteMode && !radioList.isEmpty() && groupView && !groupAdapter.isEmpty()) {
            lvChannelsGroup.expandGroup(0);
        }

        lvChannelsGroup
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(
                            ExpandableListView parent, View v,
                            int groupPosition, int childPosition, long id) {
                        // Maps the tapped child back to a channel by taking the genre at the group
                        // position and then that genre's channel at the child position. This only
                        // works while the adapter orders groups and children as
                        // radioList.getGenres and getByGenre do.
                        playChannel(radioList.getByGenre(radioList.getGenres().get(groupPosition).id).get(childPosition));
                        checkRemindState();
                        onChannelSwitched();
                        return true;
                    }
                });

        lvChannelsList.setAdapter(listAdapter);
        lvChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes radioList.getList(), which already reflects the current
                // country, favourites and search filters.
                playChannel(radioList.getList().get(position));
                checkRemindState();
                onChannelSwitched();
            }
        });

        // setGroupView also writes this same value back to prefs and reloads the lists.
        groupView = prefs.getBoolean("groupView", true);
        setGroupView(groupView);

        updateQualityIcon(prefs.getInt("Quality", RadioList.QUALITY_MED));
    }

    private void updateCountryFilter() {
        if (radioList.getSelectedCountryId() != RadioList.ALL_COUNTRIES_ID) {
            setTitle(radioList.getSelectedCountry());
        } else {
            setTitle(getString(R.string.all_countries));
        }
    }

    /**
     * The animation is started before the view is made invisible, so the exit animation still
     * plays. btnQuality is shown again because toggleQualityChooser hid it.
     */
    private void hideQualityChooser() {
        Animation disappearAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.down_disappear);
        qualityChooser.startAnimation(disappearAnimation);
        qualityChooser.setVisibility(View.INVISIBLE);
        btnQuality.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a progress dialog the user cannot cancel, then tries the primary address on a worker
     * thread and the mirror only if the first attempt returns false.
     */
    private void downloadRadioList() {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .progress(true, 0)
                .content(R.string.updating)
                .theme(Theme.DARK)
                .cancelable(false)
                .show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ok = RadioList.getInstance().downloadZip("http://site-one.example/player/listradio_zip/GetZipList_new.php", new CompletionListener() {
                        @Override
                        public void onComplete(boolean result) {
                            if (result) {
                                // A successful download saves its time as lastUpdateTime, which
                                // checkListUpdateDate compares with the server's Last-Modified
                                // value.
                                prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();
                                refreshListAfterUpdate();
                            }
                        }
                    });

                    // Fall back to the mirror when the primary download fails
                    if (!ok) {
                        ok = RadioList.getInstance().downloadZip("http://site-two.example/player/listradio_zip/GetZipList_new.php", new CompletionListener() {
                            @Override
                            public void onComplete(boolean result) {
                                if (result) {
                                    prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();
                                    refreshListAfterUpdate();
                                }
                            }
                        });
                    }

                    if (!ok) {
                        // Reached when both attempts return false; the toast itself is posted to
                        // the UI thread.
                        showUpdateError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showUpdateError();
                }

                // Runs after success, failure or an exception, so the dialog does not stay open.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Asks the server for the archive's Last-Modified date on a worker thread. If the header is
     * missing, the date is 0, which is never greater than a stored time, so no update follows.
     */
    private void checkListUpdateDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://stream.site-one.example/list/list_ru/list_old_ru.zip");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    long updateDate = urlConnection.getHeaderFieldDate("Last-Modified", 0);
                    urlConnection.disconnect();
                    AppLogger.debug("PhonePlayerFragment", "New list date " + new Date(updateDate));
                    AppLogger.debug("PhonePlayerFragment", "App list date " + new Date(prefs.getLong("lastUpdateTime", 0)));

                    // For example, a server date one day after the saved lastUpdateTime posts
                    // updateRadioList(false), which downloads. The visibility check skips this
                    // when the fragment is no longer shown.
                    if (updateDate > prefs.getLong("lastUpdateTime", 0)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible()) {
                                    updateRadioList(false);
                                }
                            }
                        });
                    } else {
                        System.out.println("no need to update radio list");
                    }
                } catch (IOException e) {
                    // A network failure is only logged; the list stays as it is.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Callers run on worker threads, so the toast is posted to the handler's thread.
     */
    private void showUpdateError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.update_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshListAfterUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Refreshes with the first group expanded so the new list shows content right
                // away.
                refreshLists(true);
            }
        });
    }

    private void scrollToActiveStation() {
        // Scrolls only once a channel is known and while pref_scroll_to_active_station is on
        // (default on). Both adapters are told, so either view is positioned.
        if (currentChannel != null && prefs.getBoolean("pref_scroll_to_active_station", true)) {
            groupAdapter.scrollToChannel(lvChannelsGroup, currentChannel);
            listAdapter.scrollToChannel(lvChannelsList, currentChannel);
        }
    }

    /**
     * Clears the filter in radioList but leaves searchQuery as it was.
     */
    @Override
    protected void resetSearch() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        radioList.setSearchText("");
    }

    /**
     * Order matters here: radioList and prefs must be set before anything reads them. The saved
     * country is applied only when a list is already loaded. A null savedInstanceState (first
     * creation) triggers a date check, or a download if the list is empty. The playback controller
     * is created last and is bound in onStart.
     */
    @Override
    protected void initPlayer(Bundle savedInstanceState) {
        radioList = RadioList.getInstance();
        prefs = getActivity().getSharedPreferences("PCRadio", Context.MODE_PRIVATE);

        favoriteMode = prefs.getBoolean("favoriteMode", false);

        if (!radioList.isEmpty()) {
            radioList.setCurrentCountryId(prefs.getInt("currentCountryId", RadioList.ALL_COUNTRIES_ID));
            updateCountryFilter();
        }

        // The favourite filter is set on radioList before setupLists so the first reload already
        // uses it.
        radioList.showFavorite(favoriteMode);

        setupLists();

        if (favoriteMode) {
            setFavoriteMode(true);
        } else {
            reloadLists();
        }

        if (savedInstanceState == null) {
            updateRadioList(true);
        }

        playbackController = new AudioEffectsController(getActivity(), playbackListener);
    }

    /**
     * Typing filters only from three characters on; shorter text clears the filter. For example,
     * "ro" shows everything and "roc" filters. Submitting applies the query at any length.
     */
    @Override
    protected void setupSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchQuery = query;
                    applySearch();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (query.length() >= 3) {
                        searchQuery = query;
                        applySearch();
                    } else {
                        searchQuery = "";
                        applySearch();
                    }

                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchQuery = "";
                    applySearch();
                    return false;
                }
            });

            // When the menu is rebuilt with a query still active, the view is expanded and
            // refilled without submitting. Focus is cleared so the keyboard stays closed.
            if (!TextUtils.isEmpty(searchQuery)) {
                searchView.setIconified(false);
                searchView.setQuery(searchQuery, false);
                searchView.clearFocus();
            }

            View searchClose = searchView.findViewById(R.id.search_close_btn);
            // The close button clears the text and collapses the view; setQuery with false does
            // not fire a submit.
            searchClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                }
            });
        }
    }

    /**
     * Does nothing while the fragment is not visible. Otherwise only the adapter of the view on
     * screen is invalidated, and the first group is expanded only when asked and when groups
     * exist.
     */
    public void refreshLists(boolean expandFirstGroup) {
        if (!isVisible()) {
            return;
        }

        updateCountryFilter();

        if (this.groupView) {
            groupAdapter.notifyDataSetInvalidated();
            if (expandFirstGroup && groupAdapter.getGroupCount() > 0) {
                lvChannelsGroup.expandGroup(0, true);
            }
        } else {
            listAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player;
    }

    /**
     * Saves one expanded flag per group plus the first visible position under keys that
     * restoreListState reads back. Nothing is saved when the group list view is null.
     */
    @Override
    protected void saveListState(Bundle outstate) {
        if (lvChannelsGroup != null) {
            int n = groupAdapter.getGroupCount();
            boolean[] expanded = new boolean[n];
            for (int i = 0; i < n; i++) {
                expanded[i] = lvChannelsGroup.isGroupExpanded(i);
            }

            int selectedPosition = lvChannelsGroup.getFirstVisiblePosition();

            outstate.putBooleanArray("outstate:expanded_groups", expanded);
            outstate.putInt("outstate:first_visible", selectedPosition);
        }
    }

    /**
     * Enabling with no favourites calls itself with false, which switches the mode off, saves it
     * and reloads, and then shows the no_favs toast. For example, tapping the favourites button
     * with no favourites leaves the full list showing.
     */
    protected void setFavoriteMode(boolean enabled) {
        if (enabled) {
            if (!RadioList.getInstance().haveFavs()) {
                setFavoriteMode(false);
                Toast.makeText(getActivity(), R.string.no_favs, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        favoriteMode = enabled;
        if (enabled) {
            btnFavorites.setImageResource(R.drawable.btn_fav_press);
        } else {
            btnFavorites.setImageResource(R.drawable.btn_fav);
        }

        prefs.edit().putBoolean("favoriteMode", enabled).apply();

        // The filter is applied before the reload, and scrolling happens after it so the positions
        // match the new contents.
        radioList.showFavorite(enabled);
        reloadLists();

        scrollToActiveStation();
    }

    /**
     * Callbacks from the playback service. Each lookup through getChannel can return null for an
     * unknown id; the method then returns early with currentChannel left null.
     */
    PlaybackListener playbackListener = new PlaybackListener() {

        @Override
        public void onStartPlayback(int channelId, String channelName) {
            AppLogger.logValues("PhonePlayerFragment", "onStartPlayback ", channelId, " ", channelName);
            currentChannel = radioList.getChannel(channelId);
            if (currentChannel == null) return;

            btnPlay.setImageResource(R.drawable.btn_pause);

            // Both adapters are updated, so the highlight is correct whichever view is on screen
            // now or later.
            listAdapter.setActive(true, currentChannel.id);
            groupAdapter.setActive(true, currentChannel.id, currentChannel.genreId);

            CacheKeys.loadChannelImage(getActivity(), currentChannel, ivImage, null);
        }

        @Override
        public void onStartConnecting(int channelId, String channelName) {
            AppLogger.logValues("PhonePlayerFragment", "onStartConnecting ", channelId, " ", channelName);

            // The connecting text is set before the lookup, so it shows even when the channel id
            // is unknown.
            setSongTitle(getString(R.string.connecting_to_stream));

            currentChannel = radioList.getChannel(channelId);
            if (currentChannel == null) return;

            listAdapter.setActive(true, currentChannel.id);
            groupAdapter.setActive(true, currentChannel.id, currentChannel.genreId);

            btnPlay.setImageResource(R.drawable.btn_pause);

            CacheKeys.loadChannelImage(getActivity(), currentChannel, ivImage, null);
        }

        @Override
        public void onLastStatus(boolean isPlaying, int channelId, String channelName, String title) {
            AppLogger.logValues("PhonePlayerFragment", "onLastStatus ", channelId, " ", channelName);

            currentChannel = radioList.getChannel(channelId);
            if (currentChannel == null) return;

            // The highlight and the play or pause icon follow isPlaying, and the reported title
            // and scroll position are applied too.
            listAdapter.setActive(isPlaying, currentChannel.id);
            groupAdapter.setActive(isPlaying, currentChannel.id, currentChannel.genreId);
            btnPlay.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);

            CacheKeys.loadChannelImage(getActivity(), currentChannel, ivImage, null);
            setSongTitle(title);
            scrollToActiveStation();
        }

        @Override
        public void onStopPlayback(int channelId, String channelName, boolean error) {
            btnPlay.setImageResource(R.drawable.btn_play_norm);
            // Passing false with id 0 clears the highlight in both adapters.
            listAdapter.setActive(false, 0);
            groupAdapter.setActive(false, 0, 0);

            setSongTitle("");
        }

        @Override
        public void onSongTitle(int channelIndex, String currentChannelName, String songTitle) {
            setSongTitle(songTitle);
        }

        @Override
        public void onBuffered(long elapsedTimeInMinutes) {
            AppLogger.debug("Buffered " + elapsedTimeInMinutes);
            // The number is appended to the connecting text; for example, 42 gives the connecting
            // text followed by "42%".
            setSongTitle(getString(R.string.connecting_to_stream) + elapsedTimeInMinutes + "%");
        }
    };

    @OnClick
    public void btnPlayClick() {
        // null makes playChannel reuse currentChannel, or resume when none is known.
        playChannel(null);
    }

    @OnClick
    public void btnNextStationClick() {
        AudioEffectsController.nextStation(getActivity());
    }

    @OnClick
    public void btnPrevStationClick() {
        AudioEffectsController.prevStation(getActivity());
    }

    @OnClick
    public void btnCopySongClick() {
        copyToClipboard(tvSong.getText().toString());
    }

    @OnClick
    public void btnSearchSongClick() {
        UrlLauncher.searchWeb(getActivity(), tvSong.getText().toString());
    }

    @OnClick
    public void btnYoutubeClick() {
        UrlLauncher.searchYoutube(getActivity(), tvSong.getText().toString());
    }

    @OnClick
    public void btnTimerClick() {
        SleepTimeDialog.newInstance().show(getFragmentManager(), "SleepTimeDialog");
    }

    @OnClick
    public void btnQualityClick() {
        // Opens or closes the three quality buttons in place of btnQuality.
        toggleQualityChooser();
    }

    @OnClick
    public void btnSongMenuClick() {
        showSongMenu();
    }

    @OnClick
    public void btnSongViewClick() {
        showSongMenu();
    }

    @OnClick
    public void btnExitClick() {
        ((RadioActivity) getActivity()).exit();
    }

    @OnClick
    public void btnFavoritesClick() {
        setFavoriteMode(!favoriteMode);
    }

    @OnClick
    public void btnCountriesClick() {
        showCountryChooser();
    }

    @OnClick
    public void btnHiClick() {
        // Each quality button goes through changeQuality, so the activation check applies to all
        // three.
        changeQuality(RadioList.QUALITY_HI);
    }

    @OnClick
    public void btnMedClick() {
        changeQuality(RadioList.QUALITY_MED);
    }

    @OnClick
    public void btnLowClick() {
        changeQuality(RadioList.QUALITY_LOW);
    }

    @Override
    protected int getMenuId() {
        return R.menu.player_menu;
    }

    @Override
    protected void restoreListState(Bundle savedInstanceState) {
        // Groups are expanded only for indexes that still exist, since the list may be shorter
        // than when it was saved. Nothing is restored when the key is missing.
        boolean[] expanded = savedInstanceState.getBooleanArray("outstate:expanded_groups");
        if (expanded != null) {
            for (int i = 0; i < expanded.length; i++) {
                if (expanded[i]) {
                    if (i < groupAdapter.getGroupCount()) {
                        lvChannelsGroup.expandGroup(i);
                    }
                }
            }

            int selectedPosition = savedInstanceState.getInt("outstate:first_visible");
            lvChannelsGroup.setSelection(selectedPosition);
        }
    }

    public void reloadLists() {
        // A refresh that never expands the first group.
        refreshLists(false);
    }

    protected void checkRemindState() {
        int remindState = 0;
        long lastRemindTime = prefs.getLong("lastRemind", 0);
        if (lastRemindTime < -1) {
            remindState = -1;
        } else if (lastRemindTime == -1) {
            remindState = 0;
        } else {
            remindState = 1;
        }
    }

    /**
     * The dialog's position 0 is "all countries", so the country at index i appears at position i
     * + 1. For example, the selected country at index 2 is preselected at position 3. If none
     * matches, position 0 is preselected.
     */
    protected void showCountryChooser() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.country_chooser);

        int currentCountryPosition = 0;
        List<String> countryNamesList = new ArrayList<>();
        final List<CountryItem> countries = radioList.getCountries();

        countryNamesList.add(getString(R.string.all_countries));

        for (int i = 0; i < countries.size(); i++) {
            countryNamesList.add(countries.get(i).name);
            if (countries.get(i).id == radioList.getSelectedCountryId()) {
                currentCountryPosition = i + 1;
            }
        }

        // toArray allocates an array of the right size when the given one is too small, so the
        // extra first entry still fits.
        String[] countryNames = countryNamesList.toArray(new String[countries.size()]);

        builder.setSingleChoiceItems(countryNames, currentCountryPosition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 is the "all countries" entry
                if (item == 0) {
                    radioList.setCurrentCountryId(RadioList.ALL_COUNTRIES_ID);
                } else {
                    // Subtracts one to undo the offset of the "all countries" entry.
                    radioList.setCurrentCountryId(countries.get(item - 1).id);
                }

                updateCountryFilter();

                prefs.edit().putInt("currentCountryId", radioList.getSelectedCountryId()).apply();

                // When the new country leaves no genres in favourites mode, favourites mode is
                // switched off, and that call also reloads the lists.
                if (favoriteMode && radioList.getGenres().size() == 0) {
                    setFavoriteMode(false);
                } else {
                    reloadLists();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Apostrophes are removed before filtering; for example, "rock'n" is searched as "rockn". The
     * toast reports radioList.getList().size() for any non-empty query.
     */
    protected void applySearch() {
        radioList.setSearchText(searchQuery.replaceAll("'", ""));
        refreshLists(true);
        if (!searchQuery.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getString(R.string.found) + " " + radioList.getList().size(), Toast.LENGTH_SHORT).show();
        }
    }

    int channelSwitchCount = 0;

    /**
     * For a non-activated app, each switch increases the counter, and once it passes 7 it returns
     * to 0.
     */
    public void onChannelSwitched() {
        if (!((RadioActivity) getActivity()).isActivated()) {
            if (++channelSwitchCount > 7) {
                if (channelSwitchCount != 0) {
                    channelSwitchCount = 0;
                }
            }
        }
    }

    public void showActivateDialog2() {
        ((RadioActivity) getActivity()).showActivateDialog(ivImage);
    }

    /**
     * btnQuality is always hidden first. If the chooser was open, hideQualityChooser closes it and
     * shows btnQuality again; otherwise the chooser slides in.
     */
    protected void toggleQualityChooser() {
        btnQuality.setVisibility(View.INVISIBLE);
        if (qualityChooser.getVisibility() == View.VISIBLE)
            hideQualityChooser();
        else {
            Animation appearAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_appear);
            qualityChooser.startAnimation(appearAnimation);
            qualityChooser.setVisibility(View.VISIBLE);
        }
    }

    protected void showSongMenu() {
        // The title is read once when the menu opens, so every action uses that text even if the
        // song changes meanwhile.
        final String songTitle = tvSong.getText().toString();
        final AlertDialog.Builder onlineSearchDialog = new AlertDialog.Builder(getActivity());
        onlineSearchDialog.setTitle(R.string.what);
        onlineSearchDialog.setItems(R.array.song_menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // These indexes must match the order of the entries in R.array.song_menu.
                switch (which) {
                    case 0:
                        UrlLauncher.searchWeb(getActivity(), songTitle);
                        break;
                    case 1:
                        UrlLauncher.searchYoutube(getActivity(), songTitle);
                        break;
                    case 2:
                        copyToClipboard(songTitle);
                        break;
                }
            }
        });

        onlineSearchDialog.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. Unknown items return false so other handlers can still
        // take them.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.item_settings:
                showFragment(SettingsFragment.newInstance(), true);
                break;
            case R.id.item_eq:
                showFragment(EQSettingsFragment.newInstance(), true);
                break;
            case R.id.item_update:
                updateRadioList(false);
                break;
            case R.id.item_group_view:
                setGroupView(true);
                break;
            case R.id.item_list_view:
                setGroupView(false);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the item that switches to the other view is shown.
        menu.findItem(R.id.item_list_view).setVisible(groupView);
        menu.findItem(R.id.item_group_view).setVisible(!groupView);

        // The equalizer item is hidden only when pref_radio_player is "Basic"; the default
        // "Advanced" shows it.
        if (prefs.getString("pref_radio_player", "Advanced").equals("Basic")) {
            menu.findItem(R.id.item_eq).setVisible(false);
        } else {
            menu.findItem(R.id.item_eq).setVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unbind in onStop, so the controller stays bound only while the fragment is
        // started.
        playbackController.bind();
    }

    @Override
    public void onStop() {
        super.onStop();
        playbackController.unbind();
    }
}
