/*
 * Full-screen player screen with a horizontal carousel of stations, play, stop, previous and next
 * buttons, a spectrum view, and a blurred background tinted from the current station's logo.
 * initFragment registers a RadioServiceHelper and releaseFragment unregisters it. Between the two,
 * radioEventsListener callbacks update the buttons, the titles and the spectrum channel, and call
 * checkScrollPosition so the carousel stays on RadioList's current station. Play and stop requests
 * go out through RadioServiceHelper's static methods, and the new state comes back only through
 * those callbacks. The logo moves from loadBgImage to imageLoadingListener to updateBackground,
 * and displayChannelId stops the same station's logo from being loaded twice.
 */
package com.garrorel.pcradip.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;
import com.garrorel.base.ui.fragments.BaseFragment;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.adapters.StationsDockAdapter;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.events.EventInvalidateListAdapters;
import com.garrorel.pcradip.service.RadioEventsListener;
import com.garrorel.pcradip.service.RadioServiceHelper;
import com.garrorel.pcradip.utils.AppUtils;
import com.garrorel.pcradip.utils.ImageViewUtils;
import com.garrorel.pcradip.utils.TooltipUtils;
import com.garrorel.pcradip.views.OnSeekChangeListener;
import com.garrorel.pcradip.views.SpectrumView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import it.sephiroth.android.library.tooltip.Tooltip;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.palette.graphics.Palette;

public class DockModeFragment extends BaseFragment {

	/**
	 * Bundle key under which saveState stores channelHandle and from which restoreState reads it
	 * back.
	 */
	private static final String STATE_CHANNEL_HANDLE = "outstate:channelHandle";
	/**
	 * Argument key that getInstance uses to store the fullscreen flag.
	 */
	private static final String STATE_IS_FULLSCREEN = "outstate:isFullscreen";
	private static final String TAG = "DockModeFragment";

	@BindView(R.id.spectrumView)
	SpectrumView spectrumView;
	@BindView(R.id.tvStationTitle) TextView tvStationTitle;
	@BindView(R.id.tvTrackTitle) TextView tvTrackTitle;
    @BindView(R.id.ivBlurredImage1) ImageView ivBlurredImage1;
    @BindView(R.id.ivBlurredImage2) ImageView ivBlurredImage2;
    @BindView(R.id.btnPlay) ImageButton btnPlay;
    @BindView(R.id.btnStop) ImageButton btnStop;
    @BindView(R.id.btnPrev) ImageButton btnPrev;
    @BindView(R.id.btnNext) ImageButton btnNext;
    @BindView(R.id.btnClose) ImageButton btnClose;
    @BindView(R.id.btnHelp) ImageButton btnHelp;
    @BindView(R.id.btnRandom) ImageButton btnRandom;
    @BindView(R.id.btnFavorite) ImageButton btnFavorite;
    @BindView(R.id.btnEQ) ImageButton btnEQ;
    @BindView(R.id.vsBackground) ViewSwitcher vsBackground;
    @BindView(R.id.rvStations) RecyclerView rvStations;
    @BindView(R.id.mainControls) View mainControls;
    @BindView(R.id.controlsLine) View controlsLine;
    @BindView(R.id.tooltipAnchorCenter) View tooltipAnchorCenter;

	StationsDockAdapter.ViewHolder lastViewHolder = null;

	private RadioServiceHelper radioHelper;
	/**
	 * Id of the station whose logo loadBgImage last requested; a new load starts only when the
	 * current station's id differs from it.
	 */
	private int displayChannelId = -9999;
	/**
	 * Playback channel handle reported by onLastStatus and onStartPlayback. It is handed to
	 * spectrumView and survives state saves. It stays 0 until a callback or a restore sets it.
	 */
	private int channelHandle = 0;
	private Handler handler = new Handler();
	private String lastLoadedImage = "";
	private StationsDockAdapter adapter;
	private CarouselLayoutManager layoutManager;
	/**
	 * Adapter position the carousel counts as centred. onCenterItemChanged plays only when the new
	 * centre differs from it. checkScrollPosition sets it to the current station's index, which
	 * may be negative when the station is not in the list.
	 */
	private int centerItemPosition = 0;
	private RadioList radioList = RadioList.getInstance();
	private SharedPreferences prefs;

    /**
     * Service callbacks. The view work in each one is guarded by isVisible(), so a callback that
     * arrives while the fragment is hidden only updates fields.
     */
    private RadioEventsListener radioEventsListener = new RadioEventsListener() {

        @Override
        public void onLastStatus(boolean isPlaying, int stationId, int channelHandle, String radioTitle, String songInfo) {
            // Stored before the visibility check, so a hidden fragment still keeps the handle for
            // saveState.
            DockModeFragment.this.channelHandle = channelHandle;

            if (isVisible()) {
                // Snaps to the current station without animation; onStartConnecting instead
                // scrolls smoothly.
                checkScrollPosition(false);

                // bindUI leaves the carousel INVISIBLE, and the first status received here fades
                // it in over 500 ms after it has been positioned.
                if (rvStations.getVisibility() == View.INVISIBLE) {
                    FadeInBitmapDisplayer.animate(rvStations, 500);
                    rvStations.setVisibility(View.VISIBLE);
                }

                if (isPlaying) {
                    btnPlay.setVisibility(View.GONE);
                    btnStop.setVisibility(View.VISIBLE);
                } else {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnStop.setVisibility(View.GONE);
                }

                loadBgImage();

                // Song info is applied 10 ms later through handler, using the current station's
                // name in place of the radioTitle argument.
                handler.postDelayed(() -> {
                    onSongInfo(stationId, radioList.getCurrentStation().name, songInfo);
                }, 10);

                spectrumView.setChannel(channelHandle);
            }
        }

        @Override
        public void onStartConnecting(int stationId, String radioTitle) {
			// Runs before the visibility check, so centerItemPosition follows the new station even
			// while the fragment is hidden.
			checkScrollPosition(true);

            if (isVisible()) {
                updateSongName(radioList.getCurrentStation().name, getString(R.string.connecting_to_stream));
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);

                loadBgImage();
            }
        }

        @Override
        public void onBuffering(int percent) {
            if (isVisible()) {
                // A null station name leaves the station title as it is; for example, percent 40
                // shows the connecting text followed by " 40%".
                updateSongName(null, getString(R.string.connecting_to_stream) + " " + percent + "%");
            }
        }

        @Override
        public void onBufferStatus(int percent) {

        }

        @Override
        public void onStartPlayback(int stationId, int channelHandle, String radioTitle) {
            DockModeFragment.this.channelHandle = channelHandle;

            if (isVisible()) {
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);

                loadBgImage();

                spectrumView.setChannel(channelHandle);
            }
        }

        @Override
        public void onSongInfo(int stationId, String radioTitle, String songInfo) {
            if (isVisible()) {
                updateSongName(radioTitle, songInfo);
            }
        }

        @Override
        public void onStopPlayback(int stationId, String radioTitle, boolean onErrorStop) {
            if (isVisible()) {
                btnPlay.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.GONE);

                // An empty track title makes updateSongName show R.string.default_song, unless the
                // track text is already empty.
                updateSongName(radioTitle, "");
            }
        }
    };

	/**
	 * Each seek change sends the value to changeEQ with -3 as the band argument, but only
	 * onSeekComplete saves it under "pref_eq_volume".
	 */
	private OnSeekChangeListener onSeekChangeListener = new OnSeekChangeListener() {
		@Override
		public void onSeekChanged(SpectrumView spectrumView, float seekVolume) {
			RadioServiceHelper.changeEQ(getContext(), -3, seekVolume);
		}

		@Override
		public void onSeekComplete(SpectrumView spectrumView, float seekVolume) {
			RadioServiceHelper.changeEQ(getContext(), -3, seekVolume);
			Prefs.getPrefs(getContext()).edit().putFloat("pref_eq_volume", seekVolume).apply();
		}
	};

	/**
	 * Only a completed load is handled; a failed or cancelled load leaves the current background
	 * and colours in place.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String loadedImageUri, View view, Bitmap loadedImage) {
			// The loaded logo's own URI is the blur key, so a logo that finishes after the station
			// changed is not stored under the new station's key.
			updateBackground(loadedImage, loadedImageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Stores the fullscreen flag in the fragment arguments rather than in a constructor, so it is
	 * kept when the fragment is re-created.
	 */
	public static Fragment getInstance(boolean fullscreen) {
		Fragment f = new DockModeFragment();
		Bundle args = new Bundle();
		args.putBoolean(STATE_IS_FULLSCREEN, fullscreen);
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_dock_mode;
	}

	@Override
	protected void initFragment(Bundle arguments) {
		// bindUI must run before register(true), because the callbacks that may follow use
		// layoutManager, the adapter and the views set up there.
		bindUI();

		prefs = Prefs.getPrefs(getContext());

		radioHelper = new RadioServiceHelper(getContext(), radioEventsListener);
		radioHelper.register(true);

        // Keeps the screen on and, on API 19 and later, makes the status bar translucent;
        // releaseFragment clears the same flags.
        if (isFullscreen()) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) /* TargetApi19 */ {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

    private boolean isFullscreen() {
        return true;
    }

    @Override
	protected void releaseFragment() {
		spectrumView.stop();
		radioHelper.unregister();
		colorizeButtons(getResources().getColor(R.color.channel_playing));

        if (isFullscreen()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) /* TargetApi19 */ {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        ((MainActivity) getActivity()).showToolbar();
	}

	@Override
	protected void restoreState(Bundle savedState) {
		channelHandle = savedState.getInt(STATE_CHANNEL_HANDLE);
		// The spectrum gets the saved handle at once, without waiting for the next service
		// callback.
		spectrumView.setChannel(channelHandle);
	}

	@Override
	protected void saveState(Bundle bundle) {
		bundle.putInt(STATE_CHANNEL_HANDLE, channelHandle);
	}

	/**
	 * Builds the carousel and its listeners, tints the controls, wires the spectrum seek listener
	 * and offers the first-run tooltips. It ends by hiding the carousel until the first status
	 * arrives.
	 */
	private void bindUI() {
		if (isFullscreen()) {
            ((MainActivity) getActivity()).hideToolbar();
		} else {
			mainControls.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			btnHelp.setVisibility(View.GONE);
		}

		colorizeButtons(getResources().getColor(R.color.channel_playing));

		// A TextView must be selected for a marquee ellipsize to scroll, if the layout sets one.
		tvTrackTitle.setSelected(true);

		// The handle is still 0 on first creation; onLastStatus or onStartPlayback sets the real
		// one later.
		spectrumView.setChannel(channelHandle);
        spectrumView.setOnSeekChangeListener(onSeekChangeListener);

        showToolTips(false);

        // The second argument turns on the library's circular layout, so the carousel wraps around
        // at both ends.
        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
		layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
		layoutManager.setMaxVisibleItems(3);

		adapter = new StationsDockAdapter();
		rvStations.setLayoutManager(layoutManager);
		rvStations.setHasFixedSize(true);
		rvStations.setAdapter(adapter);

		// Once a scroll stops, the view snaps to the nearest item so that one item sits in the
		// centre.
		rvStations.addOnScrollListener(new CenterScrollListener());
		layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(final int adapterPosition) {
				if (CarouselLayoutManager.INVALID_POSITION != adapterPosition) {
					// Selection changes made while the fragment is hidden do not start playback, nor
					// does the scroll of checkScrollPosition to the current station.
					if (isVisible() && adapterPosition != centerItemPosition) {
						// The adapter position is used as an index into
						// radioList.getStationsList(), so the adapter's order must match that
						// array.
						playStation(radioList.getStationsList()[adapterPosition]);
						centerItemPosition = adapterPosition;
					}
				}
			}
		});

		// Tapping a side item plays that station straight away; tapping the centre item acts as
		// the play button for the current station.
		DefaultChildSelectionListener.initCenterItemListener(new DefaultChildSelectionListener.OnCenterItemClickListener() {

			@Override
			public void onBackItemClicked(final RecyclerView recyclerView, final CarouselLayoutManager carouselLayoutManager, final View backItem) {
				final int position = carouselLayoutManager.getPosition(backItem);
				if (CarouselLayoutManager.INVALID_POSITION != position) {
					playStation(radioList.getStationsList()[position]);
					// Recorded so that a later centre change to this same position does not call
					// playStation a second time.
					centerItemPosition = position;
				}
			}

			@Override
			public void onCenterItemClicked(final RecyclerView recyclerView, final CarouselLayoutManager carouselLayoutManager, final View centerItem) {
                btnPlayClick(btnPlay);
			}
		}, rvStations, layoutManager);

		rvStations.setVisibility(View.INVISIBLE);
	}

    /**
     * Each tooltip is passed a distinct id from 201 to 204. With forceShow false, whether it
     * appears is left to TooltipUtils; the help button passes true.
     */
    private void showToolTips(boolean forceShow) {
        TooltipUtils.showTooltip(getContext(), 201, tooltipAnchorCenter, getString(R.string.tooltip_dock_tap_to_start), Tooltip.Gravity.TOP, forceShow);
        TooltipUtils.showTooltip(getContext(), 202, tooltipAnchorCenter, getString(R.string.tooltip_dock_swipe), Tooltip.Gravity.BOTTOM, forceShow);
        TooltipUtils.showTooltip(getContext(), 203, tooltipAnchorCenter, getString(R.string.tooltip_dock_tap_prev_next), Tooltip.Gravity.CENTER, forceShow);
        TooltipUtils.showTooltip(getContext(), 204, spectrumView, getString(R.string.tooltip_dock_spectrum), Tooltip.Gravity.CENTER, forceShow);
    }

	/**
	 * Only sends the request. The stream quality comes from the "Quality" preference and defaults
	 * to RadioList.QUALITY_MED, and the UI changes only when the service calls back.
	 */
	private void playStation(RadioStation radioStation) {
		RadioServiceHelper.playStream(getContext(), radioStation.id, prefs.getInt("Quality", RadioList.QUALITY_MED), radioStation.name);
	}

	public void onTextsClick() {
	}

	public void onBtnRandomClick(View v) {
	}

	/**
	 * Tints only in fullscreen mode. Each icon is fetched again from resources and then multiplied
	 * by the colour.
	 */
	private void colorizeButtons(int color) {
        if (isFullscreen()) {
            btnStop.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_pause), color));
            btnPlay.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_play_arrow), color));
            btnPrev.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_skip_previous), color));
            btnNext.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_dock_skip_next), color));
            btnClose.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_close), color));
            btnHelp.setImageDrawable(colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_help), color));
            colorizeDrawable(getResources().getDrawable(R.drawable.ic_dock_star), color);
            colorizeDrawable(getResources().getDrawable(R.drawable.ic_dock_star_border), color);
            setFavIcon();
        }
	}

    /**
     * Shows the filled star when RadioList is in favourites mode and the outlined star otherwise.
     */
    private void setFavIcon() {
        btnFavorite.setImageDrawable(radioList.inFavMode() ? getResources().getDrawable(R.drawable.ic_dock_star) : getResources().getDrawable(R.drawable.ic_dock_star_border));
    }

	/**
	 * MULTIPLY multiplies each pixel channel by the colour's channel, so white icon pixels take
	 * the colour exactly and black ones stay black. The same drawable is changed in place and
	 * returned.
	 */
	public static Drawable colorizeDrawable(Drawable drawable, int color) {
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		return drawable;
	}

	private void loadBgImage() {
		// onStartConnecting and onStartPlayback both call this for the same station, and only the
		// first call starts a load.
		if (displayChannelId != radioList.getCurrentStation().id) {
			displayChannelId = radioList.getCurrentStation().id;
            // The load runs asynchronously, and the bitmap arrives later in
            // imageLoadingListener.onLoadingComplete.
            ImageLoader.getInstance().loadImage(
                radioList.getStationLogo(radioList.getCurrentStation()),
                imageLoadingListener
            );
		}
	}

	/**
	 * Ignores a null bitmap, and also a result that arrives after the fragment is hidden.
	 */
	private void updateBackground(Bitmap loadedImage, String channelImageUri) {
		if (loadedImage != null && isVisible()) {

			// tint texts and controls with colors taken from the station logo
			Palette paletteSync = Palette.from(loadedImage).generate();
			Palette.Swatch lightSwatch = AppUtils.getLightSwatch(paletteSync);
			// When there is no light swatch, the text, peaks and button colours stay as they were;
			// the same goes for the dark swatch and the bars and line.
			if (lightSwatch != null) {
				tvStationTitle.setTextColor(lightSwatch.getRgb());
				tvTrackTitle.setTextColor(lightSwatch.getRgb());
				spectrumView.setPeaksColor(lightSwatch.getRgb());

				colorizeButtons(lightSwatch.getRgb());
			}

            Palette.Swatch darkSwatch = AppUtils.getDarkSwatch(paletteSync);
            if (darkSwatch != null) {
                spectrumView.setBarsColor(darkSwatch.getRgb());
				controlsLine.setBackgroundColor(darkSwatch.getRgb());
			}

			// Switches to the ViewSwitcher child that is not showing and puts the new blurred
			// image into it; moving to child 1 fills ivBlurredImage2, and moving back fills
			// ivBlurredImage1.
			if (vsBackground.getDisplayedChild() == 0) {
				vsBackground.showNext();

				ivBlurredImage2.setImageBitmap(ImageViewUtils.getBlurredImage(getContext(), loadedImage, channelImageUri));

			} else {
				vsBackground.showPrevious();

				ivBlurredImage1.setImageBitmap(ImageViewUtils.getBlurredImage(getContext(), loadedImage, channelImageUri));
			}
		}
	}

    /**
     * An empty or null station name keeps the current title. A track title that matches the
     * current text, ignoring case, is skipped, so "Song A" then "song a" changes nothing.
     */
    private void updateSongName(String stationName, String trackTitle) {
        if (isVisible()) {

            if (!TextUtils.isEmpty(stationName)) {
                tvStationTitle.setText(stationName);
            }

			// A null trackTitle fails this equality check and then reaches isEmpty, so it shows
			// R.string.default_song.
			if (tvTrackTitle.getText().toString().equalsIgnoreCase(trackTitle)) {
				return;
			}

            if (!TextUtils.isEmpty(trackTitle)) {
                tvTrackTitle.setText(trackTitle);
            } else {
                tvTrackTitle.setText(getString(R.string.default_song));
            }
        }
    }

	public void btnPlayClick(View view) {
        // Plays the current station; the centre-item tap in the carousel also comes here.
        playStation(radioList.getCurrentStation());
	}

	public void btnStopClick(View view) {
        RadioServiceHelper.stopPlayback(getContext(), false);
	}

	public void btnPrevClick(View view) {
        // Only starts playback. The carousel moves to the new station when onStartConnecting calls
        // checkScrollPosition(true).
        playAndScrollStation(radioList.getPrevStation());
	}

	public void btnNextClick(View view) {
        playAndScrollStation(radioList.getNextStation());
	}

    public void btnCloseClick(View view) {
        navigateUp();
    }

    public void btnFavoriteClick(View view) {
        // Toggles against the stored "favoriteMode" preference, not against radioList.inFavMode().
        boolean favMode = !prefs.getBoolean("favoriteMode", false);

        setFavMode(favMode);
    }

    public void btnHelpClick(View view) {
        showToolTips(true);
    }

    private void playAndScrollStation(RadioStation station) {
        playStation(station);
    }

	/**
	 * Runs after any change of favourites mode: refreshes the star and this adapter, tells other
	 * list adapters through the EventBus, then moves the carousel back to the current station
	 * within the new list.
	 */
	private void updateAdapters() {
        setFavIcon();
        adapter.notifyDataSetChanged();
		EventBus.getDefault().post(new EventInvalidateListAdapters());
        checkScrollPosition(false);
    }

	protected void setFavMode(boolean fav_mode) {
        // Turning favourites on with none saved falls back to setFavMode(false) and shows a toast;
        // the recursion is one level deep because false never reaches this branch.
        if (fav_mode && !radioList.haveFavorites()) {
			setFavMode(false);
            Toast.makeText(getActivity(), R.string.no_favs, Toast.LENGTH_SHORT).show();
        } else {
            radioList.setFavoriteMode(fav_mode);
            updateAdapters();
        }
    }

	private void checkScrollPosition(boolean smooth) {
		// No scroll happens when the index is negative, when that item is already centred, or when
		// the index is not below the layout's item count.
		int idx = radioList.getPositionInList(radioList.getCurrentStation());
		if (idx >= 0) {
			if (layoutManager.getCenterItemPosition() != idx) {
				if (idx < layoutManager.getItemCount()) {
					if (smooth) {
						rvStations.smoothScrollToPosition(idx);
					} else {
						layoutManager.scrollToPosition(idx);
					}
				}
			}
		}
		// Set even when no scroll happens. For example, with the current station at index 5 and
		// the centre at 2, the carousel scrolls and centerItemPosition becomes 5, so the centre
		// change to 5 is not treated as a new selection.
		centerItemPosition = idx;
	}
}
