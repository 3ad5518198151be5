/*
 * Wires a HistoryRVAdapter.ViewHolder to its row layout. The constructor finds the title, info and
 * image views and stores them in the holder. It sends both taps and long presses on the row to the
 * holder. unbind clears the fields and both listeners, and it throws if called a second time.
 */
package com.garrorel.pcradip.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class HistoryRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HistoryRVAdapter.ViewHolder target;

  private View rvItemView;

  public HistoryRVAdapter$ViewHolder_ViewBinding(final HistoryRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    // The single row view carries both listeners, so it is kept once and cleared of both in
    // unbind.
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
        // The holder's return value goes straight back to Android; returning true consumes the
        // long press, so no ordinary click follows it.
        return target.onLongClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryRVAdapter.ViewHolder target = this.target;
    // A cleared target marks the binding as spent, so repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvInfo = null;
    target.ivImage = null;

    // Both listeners are removed before the reference is dropped; otherwise the row view would
    // keep the holder reachable.
    rvItemView.setOnClickListener(null);
    rvItemView.setOnLongClickListener(null);
    rvItemView = null;
  }
}
