/*
 * Connects the message dialog to its inflated layout. The constructor looks up the image view and
 * two text views by id, stores them in the dialog's fields, and attaches click listeners to the
 * link and close buttons that forward to the dialog's handlers. unbind reverses all of it and may
 * run only once per binding.
 */
package com.garrorel.pcradio.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class NewMessageDialog_ViewBinding implements Unbinder {
  private NewMessageDialog target;

  private View btnMessageUrlView;
  private View btnCloseView;

  @UiThread
  public NewMessageDialog_ViewBinding(final NewMessageDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is absent from the layout or the
    // view has another type, so a layout change fails at bind time instead of leaving a null
    // field.
    target.ivMessageImage = Utils.findRequiredViewAsType(source, R.id.ivMessageImage, "field 'ivMessageImage'", ImageView.class);
    target.tvMessageText = Utils.findRequiredViewAsType(source, R.id.tvMessageText, "field 'tvMessageText'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMessageUrl, "method 'btnMessageUrlClick'");
    btnMessageUrlView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so a quick double tap opens the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnMessageUrlClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'btnCloseClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as released, so a second call hits the check above and
    // throws.
    this.target = null;

    target.ivMessageImage = null;
    target.tvMessageText = null;
    target.tvTitle = null;

    // Removing the listeners drops the references from the button views back to the dialog, so a
    // view that outlives the binding no longer calls into it.
    btnMessageUrlView.setOnClickListener(null);
    btnMessageUrlView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
