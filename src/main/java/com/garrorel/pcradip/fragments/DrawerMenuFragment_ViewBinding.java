/*
 * Connects the drawer fragment to its inflated layout. It assigns five view fields on the target
 * and attaches debounced click listeners that forward to the fragment's handlers. The three
 * quality radio buttons are looked up only to receive a listener and are never stored on the
 * target. Views with listeners are kept here so `unbind` can detach them. `unbind` may run once
 * and throws on a repeated call.
 */
package com.garrorel.pcradip.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorel.pcradip.R;

public class DrawerMenuFragment_ViewBinding implements Unbinder {
  /**
   * Null after `unbind`; this is the flag that rejects a second call.
   */
  private DrawerMenuFragment target;

  private View btnCountriesView;
  private View btnPremiumView;
  private View fabFavoritesView;
  private View rgBtnQualityLowView;
  private View rgBtnQualityMedView;
  private View rgBtnQualityHiView;

  public DrawerMenuFragment_ViewBinding(final DrawerMenuFragment target, View source) {
    this.target = target;

    View view;
    // The groups list is bound as a field only; its clicks come through its adapter, not a
    // listener set here.
    target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnCountries, "field 'btnCountries' and method 'btnCountriesClick'");
    target.btnCountries = Utils.castView(view, R.id.btnCountries, "field 'btnCountries'", Button.class);
    btnCountriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCountriesClick();
      }
    });
    // The radio group itself gets no listener. Quality changes arrive through clicks on its
    // individual buttons below.
    target.rgQuality = Utils.findRequiredViewAsType(source, R.id.rgQuality, "field 'rgQuality'", RadioGroup.class);
    // The handler method has the same name as the field, `btnPremium`; the description string
    // names both.
    view = Utils.findRequiredView(source, R.id.btnPremium, "field 'btnPremium' and method 'btnPremium'");
    target.btnPremium = Utils.castView(view, R.id.btnPremium, "field 'btnPremium'", Button.class);
    btnPremiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnPremium();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabFavorites, "field 'fabFavorites' and method 'fabFavoritesClick'");
    target.fabFavorites = Utils.castView(view, R.id.fabFavorites, "field 'fabFavorites'", FloatingActionButton.class);
    fabFavoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabFavoritesClick();
      }
    });
    // Bound for the click only, with no target field. The fragment reaches these buttons through
    // `rgQuality.check` by id instead.
    view = Utils.findRequiredView(source, R.id.rgBtnQualityLow, "method 'btnLowClick'");
    rgBtnQualityLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnLowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rgBtnQualityMed, "method 'btnMedClick'");
    rgBtnQualityMedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnMedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rgBtnQualityHi, "method 'btnHiClick'");
    rgBtnQualityHiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnHiClick();
      }
    });
  }

  @Override
  public void unbind() {
    DrawerMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five fields assigned in the constructor are nulled; the radio buttons were never
    // stored on the target.
    target.rvGroups = null;
    target.btnCountries = null;
    target.rgQuality = null;
    target.btnPremium = null;
    target.fabFavorites = null;

    // Each stored view loses its listener so the view no longer references the fragment.
    btnCountriesView.setOnClickListener(null);
    btnCountriesView = null;
    btnPremiumView.setOnClickListener(null);
    btnPremiumView = null;
    fabFavoritesView.setOnClickListener(null);
    fabFavoritesView = null;
    rgBtnQualityLowView.setOnClickListener(null);
    rgBtnQualityLowView = null;
    rgBtnQualityMedView.setOnClickListener(null);
    rgBtnQualityMedView = null;
    rgBtnQualityHiView.setOnClickListener(null);
    rgBtnQualityHiView = null;
  }
}
