/*
 * Connects a dock-mode fragment to its inflated layout. The constructor looks up each required
 * view in `source` by id, casts it, and stores it in the target's fields. For the clickable views
 * it attaches a debounced listener that forwards to a handler on the target, and keeps the view so
 * the listener can be removed later. Construction must happen after the layout exists. `unbind`
 * runs at most once: it nulls every field it set, detaches every listener, and a second call
 * throws.
 */
package com.garrorel.pcradip.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;
import com.garrorel.pcradip.views.SpectrumView;

public class DockModeFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment, or null once `unbind` has run; this null check is what turns a repeated
   * `unbind` into an exception.
   */
  private DockModeFragment target;

  /**
   * Views are kept only for those with a click listener, so `unbind` can detach them. Field-only
   * views like `btnEQ` or `spectrumView` need no slot here.
   */
  private View btnPlayView;
  private View btnStopView;
  private View btnNextView;
  private View btnPrevView;
  private View btnCloseView;
  private View btnHelpView;
  private View btnRandomView;
  private View btnFavoriteView;
  private View tvTrackTitleView;

  public DockModeFragment_ViewBinding(final DockModeFragment target, View source) {
    this.target = target;

    View view;
    // The description string is only used to build Butterknife's error message when the id is
    // missing from `source`. It names both the field and the handler that depend on this view.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'btnPlayClick'");
    // `castView` checks the found view against `ImageButton` and fails with the same style of
    // message if the layout uses a different widget type.
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // `DebouncingOnClickListener` drops rapid repeat clicks, so one tap reaches `btnPlayClick`
    // once even if the user double-taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnPlayClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStop, "field 'btnStop' and method 'btnStopClick'");
    target.btnStop = Utils.castView(view, R.id.btnStop, "field 'btnStop'", ImageButton.class);
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnStopClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'btnNextClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnNextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'btnPrevClick'");
    target.btnPrev = Utils.castView(view, R.id.btnPrev, "field 'btnPrev'", ImageButton.class);
    btnPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnPrevClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'btnCloseClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCloseClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHelp, "field 'btnHelp' and method 'btnHelpClick'");
    target.btnHelp = Utils.castView(view, R.id.btnHelp, "field 'btnHelp'", ImageButton.class);
    btnHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnHelpClick(p0);
      }
    });
    // The handler here is `onBtnRandomClick`, not following the `btnXxxClick` naming of the other
    // buttons; the description string must match it for error messages to read correctly.
    view = Utils.findRequiredView(source, R.id.btnRandom, "field 'btnRandom' and method 'onBtnRandomClick'");
    target.btnRandom = Utils.castView(view, R.id.btnRandom, "field 'btnRandom'", ImageButton.class);
    btnRandomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRandomClick(p0);
      }
    });
    // `btnEQ` is bound as a field only. No listener is attached here, so `unbind` just nulls it.
    target.btnEQ = Utils.findRequiredViewAsType(source, R.id.btnEQ, "field 'btnEQ'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'btnFavoriteClick'");
    target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageButton.class);
    btnFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnFavoriteClick(p0);
      }
    });
    // The track title text view is also clickable. Its handler `onTextsClick` takes no argument,
    // so the clicked view is not passed on, unlike the button handlers.
    view = Utils.findRequiredView(source, R.id.tvTrackTitle, "field 'tvTrackTitle' and method 'onTextsClick'");
    target.tvTrackTitle = Utils.castView(view, R.id.tvTrackTitle, "field 'tvTrackTitle'", TextView.class);
    tvTrackTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextsClick();
      }
    });
    target.tvStationTitle = Utils.findRequiredViewAsType(source, R.id.tvStationTitle, "field 'tvStationTitle'", TextView.class);
    target.spectrumView = Utils.findRequiredViewAsType(source, R.id.spectrumView, "field 'spectrumView'", SpectrumView.class);
    // `controlsLine`, `tooltipAnchorCenter` and `mainControls` use the untyped lookup and are
    // stored as plain `View`, so any widget type in the layout is accepted.
    target.controlsLine = Utils.findRequiredView(source, R.id.controlsLine, "field 'controlsLine'");
    target.vsBackground = Utils.findRequiredViewAsType(source, R.id.vsBackground, "field 'vsBackground'", ViewSwitcher.class);
    target.ivBlurredImage1 = Utils.findRequiredViewAsType(source, R.id.ivBlurredImage1, "field 'ivBlurredImage1'", ImageView.class);
    target.ivBlurredImage2 = Utils.findRequiredViewAsType(source, R.id.ivBlurredImage2, "field 'ivBlurredImage2'", ImageView.class);
    target.rvStations = Utils.findRequiredViewAsType(source, R.id.rvStations, "field 'rvStations'", RecyclerView.class);
    target.tooltipAnchorCenter = Utils.findRequiredView(source, R.id.tooltipAnchorCenter, "field 'tooltipAnchorCenter'");
    target.mainControls = Utils.findRequiredView(source, R.id.mainControls, "field 'mainControls'");
  }

  @Override
  public void unbind() {
    DockModeFragment target = this.target;
    // Guards against a second `unbind`. The first call already cleared `this.target`.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding counts as released even if a later step
    // fails.
    this.target = null;

    target.btnPlay = null;
    target.btnStop = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.btnClose = null;
    target.btnHelp = null;
    target.btnRandom = null;
    target.btnEQ = null;
    target.btnFavorite = null;
    target.tvTrackTitle = null;
    target.tvStationTitle = null;
    target.spectrumView = null;
    target.controlsLine = null;
    target.vsBackground = null;
    target.ivBlurredImage1 = null;
    target.ivBlurredImage2 = null;
    target.rvStations = null;
    target.tooltipAnchorCenter = null;
    target.mainControls = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so the view
    // hierarchy no longer keeps it reachable through these handlers.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnHelpView.setOnClickListener(null);
    btnHelpView = null;
    btnRandomView.setOnClickListener(null);
    btnRandomView = null;
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
    tvTrackTitleView.setOnClickListener(null);
    tvTrackTitleView = null;
  }
}
