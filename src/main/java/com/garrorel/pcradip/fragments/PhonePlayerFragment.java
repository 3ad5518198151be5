/*
 * Drives the phone player screen: it shows channels from the shared RadioList either grouped by
 * genre in an expandable list or as a flat grid, filtered by country, favorites and search text,
 * and starts playback through static PlaybackController calls. A PlaybackListener is handed to a
 * PlaybackController instance that is connected in onStart and disconnected in onStop. The
 * listener's callbacks update the play button, the highlighted channel in both adapters, the logo
 * and the song line. View mode, favorite mode, country, quality and last channel are kept in
 * SharedPreferences. The channel list is downloaded or checked for changes on background threads,
 * and results are posted back to the UI thread through the Handler.
 */
package com.garrorel.pcradip.fragments;

import base.BaseFragment;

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

import utils.Links;
import utils.Logger;
import utils.LogoLoader;
import utils.ResultCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrorel.pcradip.AppConfig;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.RadioActivity;
import com.garrorel.pcradip.adapters.ChannelsGroupAdapter;
import com.garrorel.pcradip.adapters.ChannelsListAdapter;
import com.garrorel.pcradip.data.CountryItem;
import com.garrorel.pcradip.data.RadioChannel;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.dialogs.SleepTimeDialog;
import com.garrorel.pcradip.popup.RatePopup;
import com.garrorel.pcradip.service.PlaybackController;
import com.garrorel.pcradip.service.PlaybackListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhonePlayerFragment extends BaseFragment {

	@BindView(R.id.lvChannelsGroup) ExpandableListView lvChannelsGroup;
	@BindView(R.id.lvChannelsList) GridView lvChannelsList;
	@BindView(R.id.btnPlay) ImageButton btnPlay;
	@BindView(R.id.btnFavorites) ImageButton btnFavorites;
	@BindView(R.id.btnQuality) ImageButton btnQuality;
	@BindView(R.id.ivImage) ImageView ivImage;
	@BindView(R.id.tvSong) TextView tvSong;
	@BindView(R.id.llQualityChooser) View qualityChooser;

	RadioList radioList;
	RadioChannel currentChannel;
	ChannelsGroupAdapter groupAdapter;
	ChannelsListAdapter listAdapter;

	Handler handler = new Handler();
	SearchView searchView;
	SharedPreferences prefs;
	boolean favoriteMode = false;
	boolean groupView = true;
	String searchText = "";
	PlaybackController playbackController;
	/**
	 * Every callback except onStopPlayback looks the channel up in radioList by id; if the id is
	 * not in the current list, currentChannel becomes null and the button, adapters and logo are
	 * left as they were.
	 */
	PlaybackListener playbackListener = new PlaybackListener() {
		@Override
		public void onStopPlayback(int errStringId, String channelName, boolean closed) {
			btnPlay.setImageResource(R.drawable.btn_play_norm);
            // Clears the playing highlight in both views; the empty title passed to setSongTitle
            // makes the line show the default song text.
            listAdapter.setPlaying(false, 0);
            groupAdapter.setPlaying(false, 0, 0);
            setSongTitle("");
        }

		@Override
		public void onStartPlayback(int channelId, String channelName) {
			Logger.debug("PhonePlayerFragment", "onStartPlayback ", channelId, " ", channelName);
			currentChannel = radioList.getChannel(channelId);
			if (currentChannel != null) {
				btnPlay.setImageResource(R.drawable.btn_pause);
				listAdapter.setPlaying(true, currentChannel.id);
				groupAdapter.setPlaying(true, currentChannel.id, currentChannel.genreId);
				LogoLoader.load(getActivity(), currentChannel, ivImage, null);
			}
		}

		@Override
		public void onSongChanged(int channelId, String channelName, String currentSong) {
			setSongTitle(currentSong);
		}

		@Override
		public void onLastStatus(boolean playing, int channelId, String channelName, String currentSong) {
			Logger.debug("PhonePlayerFragment", "onLastStatus ", channelId, " ", channelName);
			// Unlike the start callbacks, this one takes the playing flag from the controller, so
			// it can show a paused channel, and it also scrolls the lists to the channel.
			currentChannel = radioList.getChannel(channelId);
			if (currentChannel != null) {
				listAdapter.setPlaying(playing, currentChannel.id);
                groupAdapter.setPlaying(playing, currentChannel.id, currentChannel.genreId);
                btnPlay.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
                LogoLoader.load(getActivity(), currentChannel, ivImage, null);
				setSongTitle(currentSong);
				scrollToActiveChannel();
            }
		}

		@Override
		public void onStartConnecting(int channelId, String channelName) {
			Logger.debug("PhonePlayerFragment", "onStartConnecting ", channelId, " ", channelName);
			// The title is set before the lookup, so the connecting text shows even when the
			// channel id is unknown.
			setSongTitle(getString(R.string.connecting_to_stream));
			currentChannel = radioList.getChannel(channelId);
			if (currentChannel != null) {
				listAdapter.setPlaying(true, currentChannel.id);
                groupAdapter.setPlaying(true, currentChannel.id, currentChannel.genreId);
                btnPlay.setImageResource(R.drawable.btn_pause);
                LogoLoader.load(getActivity(), currentChannel, ivImage, null);
			}
		}

		@Override
		public void onBuffering(long bufferingProgress) {
			Logger.log("Buffered " + bufferingProgress);
			// The percentage is appended straight after the connecting text; for example, progress
			// 40 gives the connecting string followed by 40%.
			setSongTitle(getString(R.string.connecting_to_stream) + bufferingProgress + "%");
		}
	};


	public static Fragment newInstance() {
		PhonePlayerFragment fragment = new PhonePlayerFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The saved country is applied only when the list already has channels; otherwise the
		// country stays as RadioList has it.
		radioList = RadioList.getInstance();
		prefs = (getActivity()).getSharedPreferences("PCRadio", Context.MODE_PRIVATE);
		favoriteMode = prefs.getBoolean("favoriteMode", false);
		if (!radioList.isEmpty()) {
			radioList.setCurrentCountryId(prefs.getInt("currentCountryId", RadioList.ALL_COUNTRIES_ID));
			updateCountryTitle();
		}
		// The favorite filter is set on RadioList before the adapters are built and refreshed, so
		// their first contents already match the saved mode.
		radioList.showFavorite(favoriteMode);
        setupLists();
        if (favoriteMode)
        	setFavoriteMode(true);
        else
        	resetChannels();
        // A fresh start loads or checks the channel list; after a restore, the list already in
        // RadioList is reused.
        if (savedInstanceState == null)
			loadChannels(true);
        // The controller is created after the adapters and views it updates exist; it is connected
        // in onStart and disconnected in onStop.
        playbackController = new PlaybackController(getActivity(), playbackListener);
	}

	@Override
	protected void releaseView() {
		// Dismisses a download progress dialog that is still on screen and clears the search
		// filter in the shared RadioList so it does not outlive this view.
		if (updateDialog != null && updateDialog.isShowing())
			updateDialog.dismiss();
		radioList.setSearchText("");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_player;
	}

	private void setupLists() {
		tvSong.setSelected(true);
		
		groupAdapter = new ChannelsGroupAdapter(getActivity());
		listAdapter = new ChannelsListAdapter(getActivity());
		
        lvChannelsGroup.setAdapter(groupAdapter);
        lvChannelsGroup.setGroupIndicator(null);
        lvChannelsGroup.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false; // allow to open/close group
            }
        });
		// Opens the first genre on start, except in favorite mode or when nothing is loaded; this
		// check sees the field's initial true, because the saved view mode is read only further
		// down.
		if (!favoriteMode && !radioList.isEmpty())
			if (groupView && !groupAdapter.isEmpty())
				lvChannelsGroup.expandGroup(0);
		
		lvChannelsGroup.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Group position indexes the genre list and child position indexes that genre's
				// channels, so both must be in the same order as the adapter's groups and
				// children.
				playChannel(radioList.getByGenre(radioList.getGenres().get(groupPosition).id).get(childPosition));
				showRateReminder();
				showAdIfDue();
				return true;
			}
		});

		lvChannelsList.setAdapter(listAdapter);

		lvChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as an index into radioList.getList().
				playChannel(radioList.getList().get(position));
				showRateReminder();
				showAdIfDue();
			}
		});
		
		// Applying the saved mode through setGroupView shows the right view, syncs RadioList's
		// group mode and refreshes the adapters.
		groupView = prefs.getBoolean("groupView", true);
		setGroupView(groupView);
		// Quality defaults to QUALITY_MED when nothing was saved.
		updateQualityIcon(prefs.getInt("Quality", RadioList.QUALITY_MED));
	}

	@Override
	public void onStart() {
		super.onStart();
		playbackController.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		playbackController.disconnect();
	}

	@Override
	protected void saveState(Bundle outState) {
		// save expanded groups and scroll position
		if (lvChannelsGroup != null) {
			// One flag is stored per current group, recording which genres were open, along with
			// the first visible row, so both survive recreation.
			int groups = groupAdapter.getGroupCount();
			boolean[] expanded = new boolean[groups];
			for (int i=0; i<expanded.length; i++) {
				expanded[i] = lvChannelsGroup.isGroupExpanded(i);
			}

			int pos = lvChannelsGroup.getFirstVisiblePosition();

			outState.putBooleanArray("outstate:expanded_groups", expanded);
			outState.putInt("outstate:first_visible", pos);
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// restore expanded groups
		boolean[] expanded = savedInstanceState.getBooleanArray("outstate:expanded_groups");
		// Flags past the current group count are skipped because the list may have fewer genres
		// than when it was saved; the scroll position is restored only when the flags were saved.
		if (expanded != null) {
			for (int i=0; i<expanded.length; i++) {
				if (expanded[i]) {
					if (i < groupAdapter.getGroupCount())
						lvChannelsGroup.expandGroup(i);
				}
			}
			int pos = savedInstanceState.getInt("outstate:first_visible");
			lvChannelsGroup.setSelection(pos);
		}
	}

	public void resetChannels() {
		refreshChannels(false);
	}

	public void refreshChannels(boolean resetState) {
		// Does nothing while the fragment is not visible; otherwise it invalidates only the
		// adapter of the active view, and with resetState it opens the first genre with animation.
		if (isVisible()) {
			updateCountryTitle();
			if (groupView) {
				groupAdapter.notifyDataSetInvalidated();
				if (resetState && groupAdapter.getGroupCount() > 0)
					lvChannelsGroup.expandGroup(0, true);
			} else {
				listAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	protected int getMenuId() {
		return R.menu.player_menu;
	}
	
	@Override
	protected void setupMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.action_search);
		// searchText outlives the menu; a non-empty value is put back into the expanded search
		// view without submitting it.
		searchView = (SearchView) item.getActionView();
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				public boolean onQueryTextSubmit(String queryText) {
					searchText = queryText;
					applySearch();
					return true;
				}

				public boolean onQueryTextChange(String newText) {
					// Typing filters only from three characters on, and shorter text clears the
					// filter; for example, "ro" lists everything while "roc" filters.
					if (newText.length() >= 3) {
						searchText = newText;
						applySearch();
					} else {
						searchText = "";
						applySearch();
					}
					return true;
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				
				public boolean onClose() {
					searchText = "";
					applySearch();
					// Returning false keeps SearchView's default close handling.
					return false;
				}
			});
			if (!TextUtils.isEmpty(searchText)) {
				searchView.setIconified(false);
				searchView.setQuery(searchText, false);
				searchView.clearFocus();
			}
			View closeButton = searchView.findViewById(R.id.search_close_btn);
			// The close button gets its own handler, which empties the query and collapses the
			// action view.
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchView.setQuery("", false);
					//Collapse the action view
					searchView.onActionViewCollapsed();
				}
			});		
		}		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only the item that switches to the other view mode is shown.
		menu.findItem(R.id.item_list_view).setVisible(groupView);
		menu.findItem(R.id.item_group_view).setVisible(!groupView);
		// The equalizer entry is hidden only when the player preference is exactly "Basic";
		// "Advanced" is the default.
		if (prefs.getString("pref_radio_player", "Advanced").equals("Basic")) {
			menu.findItem(R.id.item_eq).setVisible(false);
		} else {
			menu.findItem(R.id.item_eq).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Items not handled here return false; the handled ones return true.
		switch (item.getItemId()) {
		case R.id.item_settings:
			showFragment(SettingsFragment.newInstance(), true);
			break;
		case R.id.item_eq:
			showFragment(EQSettingsFragment.newInstance(), true);
			break;
		case R.id.item_update:
			// Update forces a download without first comparing dates.
			loadChannels(false);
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

	@OnClick
	public void btnPlayClick() {
		// With a null argument, playChannel toggles play/pause when no channel is current, or else
		// replays the current channel.
		playChannel(null);
	}
	
	@OnClick
	public void btnNextStationClick() {
		PlaybackController.nextStation(getActivity());
	}
	
	@OnClick
	public void btnPrevStationClick() {
		PlaybackController.prevStation(getActivity());
	}
	
	@OnClick
	public void btnQualityClick() {
		toggleQualityChooser();
	}

	@OnClick
	public void btnTimerClick() {
		SleepTimeDialog
				.newInstance()
				.show(getFragmentManager(), "SleepTimeDialog");
	}

	@OnClick
	public void btnCountriesClick() {
		showCountryChooser();
	}

	@OnClick
	public void btnFavoritesClick() {
		setFavoriteMode(!favoriteMode);
	}

	@OnClick
	public void btnYoutubeClick() {
		Links.searchYoutube(getActivity(), tvSong.getText().toString());
	}
	@OnClick
	public void btnCopySongClick() {
		copySong(tvSong.getText().toString());
	}
	@OnClick
	public void btnSearchSongClick() {
		Links.searchSong(getActivity(), tvSong.getText().toString());
	}
	@OnClick
	public void btnSongViewClick() {
		showSongMenu();
	}
	@OnClick
	public void btnSongMenuClick() {
		showSongMenu();
	}

	/**
	 * Shows one list and hides the other, then stores the mode in RadioList and in prefs so the
	 * filtering and the next start match the visible view.
	 */
	private void setGroupView(boolean enable) {
		if (enable) {
			lvChannelsGroup.setVisibility(View.VISIBLE);
			if (lvChannelsList.getVisibility() == View.VISIBLE)
				lvChannelsList.setVisibility(View.GONE);
		} else {
			lvChannelsList.setVisibility(View.VISIBLE);
			if (lvChannelsGroup.getVisibility() == View.VISIBLE)
				lvChannelsGroup.setVisibility(View.GONE);
		}		
		groupView = enable;
		radioList.setGroupMode(groupView);
		resetChannels();
		prefs.edit().putBoolean("groupView", groupView).apply();
	}

	protected void showRateReminder() {
		// A lastRemind of -1 turns the reminder off; otherwise it shows at most once per 3 days
		// (3*24*3600*1000 = 259,200,000 ms, which still fits in an int). This method does not
		// itself update lastRemind.
		long lastRemind = prefs.getLong("lastRemind", 0);
		if (lastRemind == -1)
			return;
		if (System.currentTimeMillis() - lastRemind < 3*24*3600*1000)
			return;
		
		RatePopup rateDialog = new RatePopup(btnPlay, siteClickListener);
		rateDialog.show();
	}
	
	protected void showCountryChooser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.country_chooser);
		// Row 0 is the all-countries entry, so country i sits at row i + 1. For example, a
		// selected country at index 2 checks row 3, and tapping row 3 picks countries.get(2); with
		// no match, row 0 stays checked.
		final List<CountryItem> countries = radioList.getCountries();
    	List<CharSequence> items = new ArrayList<CharSequence>();
    	int checked = 0;
    	items.add(getString(R.string.all_countries));
		for (int i=0; i < countries.size(); i++) {
			items.add(countries.get(i).name);
			if (countries.get(i).id == radioList.getSelectedCountryId())
				checked = i + 1;
		}
		builder.setSingleChoiceItems(items.toArray(new CharSequence[0]), checked, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					radioList.setCurrentCountryId(RadioList.ALL_COUNTRIES_ID);
				else
					radioList.setCurrentCountryId(countries.get(which-1).id);
				updateCountryTitle();
				prefs.edit().putInt("currentCountryId", radioList.getSelectedCountryId()).apply();
				// If favorite mode has no genres in the new country, favorite mode is switched off
				// instead of showing an empty list.
				if (favoriteMode && radioList.getGenres().size() == 0)
					setFavoriteMode(false);
				else
					resetChannels();
				dialog.dismiss();
			}
		});
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	builder.create().show();		
	}

	private void updateCountryTitle() {
		// The title is the selected country's name, or the all-countries text when
		// ALL_COUNTRIES_ID is selected.
		setTitle(radioList.getSelectedCountryId() != RadioList.ALL_COUNTRIES_ID ? radioList.getSelectedCountry() : getString(R.string.all_countries));
	}
	
	protected void applySearch() {
		// Apostrophes are stripped before the text reaches RadioList, and refreshChannels(true)
		// reopens the first genre; the toast reports radioList.getList().size() after the new text
		// is set.
		radioList.setSearchText(searchText.replaceAll("'", ""));
		refreshChannels(true);
		if (!searchText.equalsIgnoreCase(""))
			Toast.makeText(getActivity(), getString(R.string.found) + " " + radioList.getList().size(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handed to RatePopup in showRateReminder; it opens the app page.
	 */
	View.OnClickListener siteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Links.openUrl(getActivity(), AppConfig.appPageUrl);
		}
	};
	
	MaterialDialog updateDialog;
	/**
	 * Counts channel selections since the last interstitial was shown; see showAdIfDue.
	 */
	int adShownCount = 0;

	public void showActivateDialog2() {
		((RadioActivity)getActivity()).showActivateDialog(ivImage);
	}

	protected void toggleQualityChooser() {
		// The quality button stays hidden while the chooser is open; hideQualityChooser makes it
		// visible again.
		btnQuality.setVisibility(View.INVISIBLE);
		if (qualityChooser.getVisibility() == View.VISIBLE)
			hideQualityChooser();
		else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_appear);
			qualityChooser.startAnimation(animation);
			qualityChooser.setVisibility(View.VISIBLE);			
		}
	}
	
	@OnClick
	public void btnLowClick() {
		selectQuality(RadioList.QUALITY_LOW);
	}
	
	@OnClick
	public void btnMedClick() {
		selectQuality(RadioList.QUALITY_MED);
	}
	
	@OnClick
	public void btnHiClick() {
		selectQuality(RadioList.QUALITY_HI);
	}
	
	private void selectQuality(int quality) {
		// Without an active subscription, only quality 1 is accepted; any other choice shows the
		// activation dialog and leaves the saved quality unchanged. An accepted choice is saved
		// and the current channel restarted so it takes effect at once, or play/pause is toggled
		// if no channel is current.
		boolean hasActiveSubscription = ((RadioActivity)getActivity()).hasActiveSubscription();
		if (!hasActiveSubscription && quality != 1) {
			showActivateDialog2();
			hideQualityChooser();
		} else {
			updateQualityIcon(quality);
			prefs.edit().putInt("Quality", quality).apply();
			hideQualityChooser();

			playChannel(currentChannel);
		}
	}

	private void updateQualityIcon(int quality) {
		// An unknown value leaves the icon as it was.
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

	private void hideQualityChooser() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_disappear);
		qualityChooser.startAnimation(animation);
		qualityChooser.setVisibility(View.INVISIBLE);
		btnQuality.setVisibility(View.VISIBLE);
	}

	protected void setFavoriteMode(boolean favMode) {
		// Turning favorites on needs at least one favorite; otherwise the call recurses with
		// false, which always takes the first branch, and a toast explains why.
		if (!favMode || RadioList.getInstance().haveFavs()) {
			favoriteMode = favMode;
			if (favoriteMode)
				btnFavorites.setImageResource(R.drawable.btn_fav_press);
			else
				btnFavorites.setImageResource(R.drawable.btn_fav);
			prefs.edit().putBoolean("favoriteMode", favMode).apply();
			radioList.showFavorite(favMode);
			resetChannels();
			// The lists are refreshed before scrolling so the active channel is found in the new
			// contents.
			scrollToActiveChannel();
		} else {
			setFavoriteMode(false);
			Toast.makeText(getActivity(),  R.string.no_favs, Toast.LENGTH_SHORT).show();
		}
		
	}

	protected void showSongMenu() {
		// The title is captured when the menu opens, so a song change while the menu is open does
		// not change what is searched or copied.
		final String song = tvSong.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.what);
		// Positions follow the order of R.array.song_menu: 0 is a song search, 1 is a YouTube
		// search and 2 is a copy; other positions do nothing.
		builder.setItems(R.array.song_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Links.searchSong(getActivity(), song);
					break;
				case 1:
					Links.searchYoutube(getActivity(), song);
					break;
				case 2:
					copySong(song);
					break;
				}
			}
		});
		builder.create().show();
	}

	private void copySong(String text) {
		ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
		Toast.makeText(getActivity(), text + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
	}

	private void loadChannels(boolean checkCurrent) {
		// checkCurrent false, or an empty list, forces a full download; otherwise only a date
		// check runs, and only when pref_list_update is on (it defaults to true).
		if (RadioList.getInstance().isEmpty() || !checkCurrent) {
			downloadChannelList();
		} else {
			if (prefs.getBoolean("pref_list_update", true) && checkCurrent)
				checkListUpdate();
		}
	}

	private void downloadChannelList() {
		// The non-cancelable progress dialog stays up until the worker thread has finished its
		// tries; releaseView also dismisses it.
		updateDialog = new MaterialDialog.Builder(getActivity())
				.progress(true, 0)
				.content(R.string.updating)
				.theme(Theme.DARK)
				.cancelable(false)
				.show();
		new Thread(new Runnable() {

			public void run() {
				try {
					// downloadZip returns whether this address worked; its success callback stamps
					// lastUpdateTime and posts the refresh, so checkListUpdate later compares
					// against the time of the last successful download.
					boolean updated = RadioList.getInstance().downloadZip("http://station.example/player/listradio_zip/GetZipList_new.php", new ResultCallback() {

						@Override
						public void onResult(boolean success) {
							if (success) {
								prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();
								refreshAfterUpdate();
							}
						}
					});
					if (!updated) {
						// fall back to the mirror
						updated = RadioList.getInstance().downloadZip("http://station-mirror.example/player/listradio_zip/GetZipList_new.php", new ResultCallback() {

							@Override
							public void onResult(boolean success) {
								if (success) {
									prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();
									refreshAfterUpdate();
								}
							}
						});	
					}
					// An error toast is shown only when both addresses fail; it is posted through
					// handler so it runs on the UI thread instead of this worker thread.
					if (!updated) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateError();
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							showUpdateError();
						}
					});
				}

				// Reached after both tries whether they succeeded, failed or threw, so the dialog
				// is always closed.
				if (updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
			}

		}).start();
	}

	private void checkListUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the response headers are used; Last-Modified is read with 0 as the
					// default, so a missing header never triggers an update.
					URL url = new URL("http://stream.station.example/list/list_ru/list_old_ru.zip");
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					long lastModifiedTime = connection.getHeaderFieldDate("Last-Modified", 0L);
					connection.disconnect();
					Logger.log("PhonePlayerFragment", "New list date " + new Date(lastModifiedTime));
					Logger.log("PhonePlayerFragment", "App list date " + new Date(prefs.getLong("lastUpdateTime", 0L)));
					// A server date newer than the last successful download schedules a forced
					// download on the UI thread, which is skipped if the fragment is no longer
					// visible.
					if (lastModifiedTime > prefs.getLong("lastUpdateTime", 0L)) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (isVisible())
									loadChannels(false);
							}
						});
					} else
						System.out.println("no need to update radio list");

				} catch (IOException e) {
					// Network failures are only printed, and the current list stays as it is.
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void showUpdateError() {
		Toast.makeText(getActivity(),  R.string.update_error, Toast.LENGTH_SHORT).show();
	}

	private void playChannel(RadioChannel channel) {
		// There are three cases: a null argument with no current channel toggles play/pause on the
		// service; a null argument replays the current channel; otherwise the given channel plays.
		// Quality comes from prefs (QUALITY_MED if unset), and lastChannelId is saved before the
		// play request.
		if (channel == null && currentChannel == null) {
			PlaybackController.playPause(getActivity());
		} else {
			if (channel == null)
				channel = currentChannel;
			Logger.debug("PhonePlayerFragment", "playChannel ", channel.id, " ", channel.name);
			int quality = prefs.getInt("Quality", RadioList.QUALITY_MED);
			updateQualityIcon(quality);
			prefs.edit().putInt("lastChannelId", channel.id).apply();
			LogoLoader.load(getActivity(), channel, ivImage, null);
			PlaybackController.play(getActivity(), channel.id, quality, channel.name);
		}
	}

	private void refreshAfterUpdate() {
		// It is called from download callbacks that may run off the UI thread, so the refresh is
		// posted to handler.
		handler.post((new Runnable() {
			@Override
			public void run() {
				refreshChannels(true);
			}
		}));
	}

	private void setSongTitle(String song) {
		// A null song leaves the line unchanged, a title equal to the shown one ignoring case is
		// not set again, and an empty string shows the default song text.
		if (song != null)
			if (!tvSong.getText().toString().equalsIgnoreCase(song)) {
				if (song.length() < 1)
					tvSong.setText(getString(R.string.default_song));
				else
					tvSong.setText(song);
			}
	}

	private void scrollToActiveChannel() {
		if (currentChannel != null) {
			// The pref_scroll_to_active_station setting (default true) turns scrolling off;
			// otherwise both adapters are asked to scroll, whichever view is visible.
			if (!prefs.getBoolean("pref_scroll_to_active_station", true))
				return;
			groupAdapter.scrollToChannel(lvChannelsGroup, currentChannel);
			listAdapter.scrollToChannel(lvChannelsList, currentChannel);
		}
	}

	private InterstitialAd interstitialAd;
	public void showAdIfDue() {
		// Subscribers never see ads. The first call creates the ad and starts loading it. From the
		// eighth counted selection on, the ad is shown once it is loaded; then the counter resets
		// and the ad is dropped so the next call loads a new one. For example, selections 1-7 show
		// nothing, and if the ad is still loading at 8, it shows at the first later selection
		// where isLoaded is true.
		if (!((RadioActivity)getActivity()).hasActiveSubscription()) {
			if (interstitialAd == null) {
				interstitialAd = new InterstitialAd(getActivity());
				interstitialAd.setAdUnitId(getString(R.string.ad_mediation_id));
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}

			// show an ad after more than 7 channel selections
			adShownCount++;
			if (adShownCount > 7) {
				if (interstitialAd.isLoaded()) {
					adShownCount = 0;
					interstitialAd.show();
					interstitialAd = null;
				}
			}
		}
	}


}
