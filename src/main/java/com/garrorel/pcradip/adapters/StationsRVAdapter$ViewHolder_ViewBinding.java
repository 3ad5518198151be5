/*
 * Wires a StationsRVAdapter.ViewHolder to its row layout. It stores the title, info, favourite,
 * info-button and image views in the holder. It sends taps on the star to btnToggleFavoriteClick
 * and taps on the info icon to btnInfoClick, and sends taps and long presses on the whole row to
 * onClick and onLongClick. unbind clears every field and every listener, and it throws if called a
 * second time.
 */
package com.garrorel.pcradip.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class StationsRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StationsRVAdapter.ViewHolder target;

  private View ivFavView;

  private View ivInfoView;

  private View rvItemView;

  public StationsRVAdapter$ViewHolder_ViewBinding(final StationsRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    // Views looked up with Utils.findRequiredView serve as both a field and a click target, so they are kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.ivFav, "field 'ivFav' and method 'btnToggleFavoriteClick'");
    // castView checks that the found view really is an ImageView and fails with the quoted
    // description if the layout puts another view type under this id.
    target.ivFav = Utils.castView(view, R.id.ivFav, "field 'ivFav'", ImageView.class);
    ivFavView = view;
    // The star has its own listener, so tapping it toggles the favourite without the row's onClick
    // firing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The holder's favourite and info handlers take no view argument, so the clicked view is
        // not passed on.
        target.btnToggleFavoriteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivInfo, "field 'ivInfo' and method 'btnInfoClick'");
    target.ivInfo = Utils.castView(view, R.id.ivInfo, "field 'ivInfo'", ImageView.class);
    ivInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnInfoClick();
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    // rvItem is the row itself; it gets both a tap and a long press listener.
    view = Utils.findRequiredView(source, R.id.rvItem, "method 'onClick' and method 'onLongClick'");
    rvItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // Returning the holder's value (always true there) consumes the long press, so no tap
        // follows it.
        return target.onLongClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StationsRVAdapter.ViewHolder target = this.target;
    // The first unbind clears target, which makes any later call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvInfo = null;
    target.ivFav = null;
    target.ivInfo = null;
    target.ivImage = null;

    // Each of the three clickable views is cleared of exactly the listeners set on it in the
    // constructor.
    ivFavView.setOnClickListener(null);
    ivFavView = null;
    ivInfoView.setOnClickListener(null);
    ivInfoView = null;
    rvItemView.setOnClickListener(null);
    rvItemView.setOnLongClickListener(null);
    rvItemView = null;
  }
}
