/*
 * Binds StationHistoryFragment's list and spinner views from an inflated layout in its constructor
 * and clears them in unbind. The required-view lookups throw when an id is missing from the
 * layout, so both fields are non-null once binding succeeds. unbind works once; a second call
 * throws IllegalStateException.
 */
package com.garrorel.pcradip.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class StationHistoryFragment_ViewBinding implements Unbinder {

    private StationHistoryFragment target;

    public StationHistoryFragment_ViewBinding(StationHistoryFragment target, View source) {
        this.target = target;

        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'",
                RecyclerView.class);
        target.pbLoading = Utils.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    }

    @Override
    public void unbind() {
        StationHistoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target marks this binding as released, which the check above relies on.
        this.target = null;

        target.rvHistory = null;
        target.pbLoading = null;
    }
}
