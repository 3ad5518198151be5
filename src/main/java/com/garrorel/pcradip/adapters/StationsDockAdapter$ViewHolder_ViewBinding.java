/*
 * Stores the one image view of a StationsDockAdapter.ViewHolder from its row layout and clears it
 * on unbind. This binding attaches no listeners, so it has nothing else to release.
 */
package com.garrorel.pcradip.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class StationsDockAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StationsDockAdapter.ViewHolder target;

  public StationsDockAdapter$ViewHolder_ViewBinding(StationsDockAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    StationsDockAdapter.ViewHolder target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
  }
}
