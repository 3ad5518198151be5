/*
 * Connects a PhonePlayerFragment to the views under a layout root and routes their clicks to the
 * fragment's handler methods. The constructor looks up each required view by id and stores the
 * ones the fragment keeps as fields. It attaches a debouncing click listener to each clickable
 * view, and the listener forwards to the fragment's handler. Every clickable view is also held in
 * a private field so that unbind can later detach its listener. unbind clears the fragment's
 * fields and these references, and it may run only once.
 */
package com.garrorel.pcradip.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class PhonePlayerFragment_ViewBinding implements Unbinder {
  /**
   * The target is set by the constructor and becomes null in unbind, which is how a second unbind
   * is detected.
   */
  private PhonePlayerFragment target;

  /**
   * This field and the ones below hold each view that got a click listener, including buttons the
   * fragment never stores, because unbind needs them to remove the listeners.
   */
  private View btnPlayView;

  private View tvSongView;

  private View btnQualityView;

  private View btnFavoritesView;

  private View btnNextStationView;

  private View btnPrevStationView;

  private View btnTimerView;

  private View btnCountriesView;

  private View btnYoutubeSongView;

  private View btnCopySongView;

  private View btnSearchSongView;

  private View btnSongMenuView;

  private View btnLowView;

  private View btnMedView;

  private View btnHiView;

  /**
   * Must run on the UI thread with source as the root that contains every id used below. If any id
   * is missing or has the wrong type, ButterKnife throws an error that quotes the description
   * string.
   */
  @UiThread
  public PhonePlayerFragment_ViewBinding(final PhonePlayerFragment target, View source) {
    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    // A view that is both a fragment field and a click target is looked up once, cast into the
    // field, and then kept for unbind.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'btnPlayClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // The debouncing listener filters out rapid repeat clicks before doClick calls the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnPlayClick();
      }
    });
    target.lvChannelsGroup = Utils.findRequiredViewAsType(source, R.id.lvChannelsGroup, "field 'lvChannelsGroup'", ExpandableListView.class);
    target.lvChannelsList = Utils.findRequiredViewAsType(source, R.id.lvChannelsList, "field 'lvChannelsList'", GridView.class);
    view = Utils.findRequiredView(source, R.id.tvSong, "field 'tvSong' and method 'btnSongViewClick'");
    target.tvSong = Utils.castView(view, R.id.tvSong, "field 'tvSong'", TextView.class);
    tvSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSongViewClick();
      }
    });
    // qualityChooser is stored as a plain View, so no cast is needed.
    target.qualityChooser = Utils.findRequiredView(source, R.id.llQualityChooser, "field 'qualityChooser'");
    view = Utils.findRequiredView(source, R.id.btnQuality, "field 'btnQuality' and method 'btnQualityClick'");
    target.btnQuality = Utils.castView(view, R.id.btnQuality, "field 'btnQuality'", ImageButton.class);
    btnQualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnQualityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorites, "field 'btnFavorites' and method 'btnFavoritesClick'");
    target.btnFavorites = Utils.castView(view, R.id.btnFavorites, "field 'btnFavorites'", ImageButton.class);
    btnFavoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnFavoritesClick();
      }
    });
    // From here on, the fragment does not store these views, and only the private fields below
    // keep them for listener removal.
    view = Utils.findRequiredView(source, R.id.btnNextStation, "method 'btnNextStationClick'");
    btnNextStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnNextStationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrevStation, "method 'btnPrevStationClick'");
    btnPrevStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnPrevStationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTimer, "method 'btnTimerClick'");
    btnTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnTimerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCountries, "method 'btnCountriesClick'");
    btnCountriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCountriesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnYoutubeSong, "method 'btnYoutubeClick'");
    btnYoutubeSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnYoutubeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopySong, "method 'btnCopySongClick'");
    btnCopySongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCopySongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSong, "method 'btnSearchSongClick'");
    btnSearchSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSearchSongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSongMenu, "method 'btnSongMenuClick'");
    btnSongMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSongMenuClick();
      }
    });
    // The three quality buttons each call their own handler on the fragment, btnLowClick,
    // btnMedClick or btnHiClick.
    view = Utils.findRequiredView(source, R.id.btnLow, "method 'btnLowClick'");
    btnLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnLowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMed, "method 'btnMedClick'");
    btnMedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnMedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHi, "method 'btnHiClick'");
    btnHiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnHiClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhonePlayerFragment target = this.target;
    // A second call throws instead of returning quietly, so double unbinding shows up as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields the constructor assigned are cleared, and the fragment must not use them after
    // this.
    target.ivImage = null;
    target.btnPlay = null;
    target.lvChannelsGroup = null;
    target.lvChannelsList = null;
    target.tvSong = null;
    target.qualityChooser = null;
    target.btnQuality = null;
    target.btnFavorites = null;

    // Each listener captures the target, so detaching it stops the views from keeping the unbound
    // fragment reachable.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    tvSongView.setOnClickListener(null);
    tvSongView = null;
    btnQualityView.setOnClickListener(null);
    btnQualityView = null;
    btnFavoritesView.setOnClickListener(null);
    btnFavoritesView = null;
    btnNextStationView.setOnClickListener(null);
    btnNextStationView = null;
    btnPrevStationView.setOnClickListener(null);
    btnPrevStationView = null;
    btnTimerView.setOnClickListener(null);
    btnTimerView = null;
    btnCountriesView.setOnClickListener(null);
    btnCountriesView = null;
    btnYoutubeSongView.setOnClickListener(null);
    btnYoutubeSongView = null;
    btnCopySongView.setOnClickListener(null);
    btnCopySongView = null;
    btnSearchSongView.setOnClickListener(null);
    btnSearchSongView = null;
    btnSongMenuView.setOnClickListener(null);
    btnSongMenuView = null;
    btnLowView.setOnClickListener(null);
    btnLowView = null;
    btnMedView.setOnClickListener(null);
    btnMedView = null;
    btnHiView.setOnClickListener(null);
    btnHiView = null;
  }
}
