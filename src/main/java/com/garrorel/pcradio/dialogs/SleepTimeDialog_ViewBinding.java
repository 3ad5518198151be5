/*
 * Attaches the sleep timer dialog to its inflated layout: it finds the slider and the time label
 * by id, stores them in the dialog's fields, and routes clicks on the cancel and set buttons to
 * the dialog's handlers through debouncing listeners. unbind clears those fields and listeners and
 * throws if the binding was already cleared.
 */
package com.garrorel.pcradio.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;
import com.triggertrap.seekarc.SeekArc;

public class SleepTimeDialog_ViewBinding implements Unbinder {
  private SleepTimeDialog target;

  private View btnCancelView;
  private View btnSetView;

  @UiThread
  public SleepTimeDialog_ViewBinding(final SleepTimeDialog target, View source) {
    this.target = target;

    View view;
    // The slider must be a SeekArc; a missing id or a different view class raises an exception
    // naming the field.
    target.sbTime = Utils.findRequiredViewAsType(source, R.id.sbTime, "field 'sbTime'", SeekArc.class);
    target.tvTimeValue = Utils.findRequiredViewAsType(source, R.id.tvTimeValue, "field 'tvTimeValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'btnCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSet, "method 'btnSetClick'");
    btnSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSetClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SleepTimeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbTime = null;
    target.tvTimeValue = null;

    // Only the button views hold listeners from this binding, so only they need detaching; the
    // slider's change listener is set by the dialog itself.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSetView.setOnClickListener(null);
    btnSetView = null;
  }
}
