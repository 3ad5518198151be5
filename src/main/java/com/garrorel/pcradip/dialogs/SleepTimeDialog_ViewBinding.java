/*
 * Connects a SleepTimeDialog to its inflated layout. The constructor stores the seek bar and the
 * value label in the dialog's fields and attaches click listeners to the set button, the cancel
 * button and six preset buttons, each forwarding to a dialog handler. All six presets share
 * btnTimeClick, which receives the clicked view cast to Button so the handler can read its tag.
 * The eight button views are kept in fields so unbind can detach their listeners, and unbind
 * clears everything and throws if called a second time.
 */
package com.garrorel.pcradip.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class SleepTimeDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the bindings as already cleared.
     */
    private SleepTimeDialog target;

    private View btnCancel;
    private View btnSet;
    private View btnTime10;
    private View btnTime15;
    private View btnTime20;
    private View btnTime30;
    private View btnTime45;
    private View btnTime60;

    @UiThread
    public SleepTimeDialog_ViewBinding(final SleepTimeDialog target, View source) {
        this.target = target;

        // A missing id or a wrong view type throws at lookup, and the quoted text names the field
        // or method in the error message.
        target.sbTime = Utils.findRequiredViewAsType(source, R.id.sbTime, "field 'sbTime'", SeekBar.class);
        target.tvTimeValue = Utils.findRequiredViewAsType(source, R.id.tvTimeValue, "field 'tvTimeValue'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.btnCancel, "method 'btnCancelClick'");
        btnCancel = view;
        // Debounced so rapid repeated taps reach the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSet, "method 'btnSetClick'");
        btnSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnSetClick();
            }
        });
        // Each preset gets its own listener instance but the same handler, so the button's tag,
        // not which listener fired, decides the minutes.
        view = Utils.findRequiredView(source, R.id.btnTime10, "method 'btnTimeClick'");
        btnTime10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam converts the clicked View to the handler's Button parameter type and
                // throws if the view is another kind.
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTime15, "method 'btnTimeClick'");
        btnTime15 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTime20, "method 'btnTimeClick'");
        btnTime20 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTime30, "method 'btnTimeClick'");
        btnTime30 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTime45, "method 'btnTimeClick'");
        btnTime45 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTime60, "method 'btnTimeClick'");
        btnTime60 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnTimeClick(Utils.castParam(p0, "doClick", 0, "btnTimeClick", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        SleepTimeDialog target = this.target;
        // A second unbind fails fast instead of dereferencing button fields that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbTime = null;
        target.tvTimeValue = null;

        // Listeners are removed before the references are dropped, so the buttons no longer hold
        // callbacks into the dialog.
        btnCancel.setOnClickListener(null);
        btnCancel = null;
        btnSet.setOnClickListener(null);
        btnSet = null;
        btnTime10.setOnClickListener(null);
        btnTime10 = null;
        btnTime15.setOnClickListener(null);
        btnTime15 = null;
        btnTime20.setOnClickListener(null);
        btnTime20 = null;
        btnTime30.setOnClickListener(null);
        btnTime30 = null;
        btnTime45.setOnClickListener(null);
        btnTime45 = null;
        btnTime60.setOnClickListener(null);
        btnTime60 = null;
    }
}
