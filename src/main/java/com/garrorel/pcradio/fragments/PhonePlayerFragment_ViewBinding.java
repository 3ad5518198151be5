/*
 * Wires the phone player fragment's views and click handlers with Butterknife, and later undoes
 * that wiring. The constructor looks up each view by id under the given root view. It stores the
 * typed views in the fragment's fields and attaches a click listener that forwards to a matching
 * fragment method. unbind() reverses this: it clears the fragment's fields and detaches every
 * listener it attached. The constructor must run before unbind(), and unbind() may run only once
 * per binding.
 */
package com.garrorel.pcradio.fragments;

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
   * Holds the bound fragment from construction until unbind(); unbind() treats null here as the
   * sign that the bindings were already cleared.
   */
  private PhonePlayerFragment target;

  /**
   * These view fields exist only so unbind() can detach the click listeners. Some of them, such as
   * the next and previous station buttons, have no matching field on the fragment.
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

  private View btnExitView;

  @UiThread
  public PhonePlayerFragment_ViewBinding(final PhonePlayerFragment target, View source) {
    this.target = target;

    View view;
    // Looks up and casts in one call, for views that need a field but no click handler.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    // A single lookup serves both the field and the click handler; castView then checks the type
    // before the view is stored in the fragment.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'btnPlayClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // The debouncing listener ignores rapid repeated clicks, so a quick double tap calls
    // btnPlayClick once.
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
    // Stored as a plain View with no cast and no click handler.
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
    // This button gets a handler only; the fragment never receives a reference to it.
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
    // The handler name differs from the id: the btnYoutubeSong view calls btnYoutubeClick.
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
    // The low, medium and high buttons each forward to their own handler rather than to one shared
    // method.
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
    view = Utils.findRequiredView(source, R.id.btnExit, "method 'btnExitClick'");
    btnExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnExitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhonePlayerFragment target = this.target;
    // A second call to unbind() fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so this binding no longer holds the fragment and any later call
    // hits the check above.
    this.target = null;

    // Clears only the eight fragment fields that the constructor assigned.
    target.ivImage = null;
    target.btnPlay = null;
    target.lvChannelsGroup = null;
    target.lvChannelsList = null;
    target.tvSong = null;
    target.qualityChooser = null;
    target.btnQuality = null;
    target.btnFavorites = null;

    // Removing each listener also drops its anonymous-class reference to the fragment held by the
    // view.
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
    btnExitView.setOnClickListener(null);
    btnExitView = null;
  }
}
