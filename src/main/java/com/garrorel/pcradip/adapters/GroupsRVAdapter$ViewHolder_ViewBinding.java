/*
 * Wires a GroupsRVAdapter.ViewHolder to its row layout. The constructor finds the title and count
 * text views and the clickable row inside the source view and stores them in the holder. It routes
 * taps on the row to the holder's onClick. unbind undoes all of this and may run only once.
 */
package com.garrorel.pcradip.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class GroupsRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GroupsRVAdapter.ViewHolder target;

  /**
   * Kept so unbind can remove the listener from the same row view it was set on.
   */
  private View rvItemView;

  public GroupsRVAdapter$ViewHolder_ViewBinding(final GroupsRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rvItem, "method 'onClick'");
    rvItemView = view;
    // The debouncing listener drops a rapid second tap that arrives before the first one is
    // handled, so the group callback does not fire twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GroupsRVAdapter.ViewHolder target = this.target;
    // target is cleared before the fields are, so a second unbind throws here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCount = null;

    rvItemView.setOnClickListener(null);
    rvItemView = null;
  }
}
