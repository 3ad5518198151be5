/*
 * Binds StationsListFragment's list and spinner views from an inflated layout in its constructor
 * and clears them in unbind. The required-view lookups throw when an id is missing, so both fields
 * are non-null after binding. unbind may run once; a second call throws IllegalStateException.
 */
package com.garrorel.pcradip.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrorel.pcradip.R;

public class StationsListFragment_ViewBinding implements Unbinder {

    private StationsListFragment target;

    public StationsListFragment_ViewBinding(StationsListFragment target, View source) {
        this.target = target;

        target.rvStations = Utils.findRequiredViewAsType(source, R.id.rvStations, "field 'rvStations'", RecyclerView.class);
        target.pbLoading = Utils.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    }

    @Override
    public void unbind() {
        StationsListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target makes any later unbind call fail with the check above.
        this.target = null;

        target.rvStations = null;
        target.pbLoading = null;
    }
}
