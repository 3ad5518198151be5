/*
 * Connects a NewMessageDialog to its inflated layout. The constructor looks up the image view and
 * the two text views by id and stores them in the dialog's fields, then attaches click listeners
 * on the link and close buttons that forward to the dialog's handlers. The button views are kept
 * so unbind can detach those listeners, and unbind then nulls every reference and may run only
 * once.
 */
package com.garrorel.pcradip.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class NewMessageDialog_ViewBinding implements Unbinder {
    private NewMessageDialog target;

    private View btnMessageUrl;
    private View btnClose;

    @UiThread
    public NewMessageDialog_ViewBinding(final NewMessageDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has the wrong type, and the quoted
        // description names the field or method in the error message.
        target.ivMessageImage = Utils.findRequiredViewAsType(source, R.id.ivMessageImage, "field 'ivMessageImage'", ImageView.class);
        target.tvMessageText = Utils.findRequiredViewAsType(source, R.id.tvMessageText, "field 'tvMessageText'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.btnMessageUrl, "method 'btnMessageUrlClick'");
        btnMessageUrl = view;
        // The debouncing listener suppresses rapid repeat clicks before it calls the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnMessageUrlClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'btnCloseClick'");
        btnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        NewMessageDialog target = this.target;
        // A second unbind fails here rather than touching button fields that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivMessageImage = null;
        target.tvMessageText = null;
        target.tvTitle = null;

        btnMessageUrl.setOnClickListener(null);
        btnMessageUrl = null;
        btnClose.setOnClickListener(null);
        btnClose = null;
    }
}
