/*
 * Abstract fragment that inflates its layout from getLayoutResource, binds views with ButterKnife,
 * and forwards lifecycle callbacks to subclass hooks. initFragment runs once the activity exists,
 * restoreState only when a saved bundle is present, saveState when state is saved, and
 * releaseFragment before views are unbound. The fragment receives EventBus events between onStart
 * and onStop, and navigation helpers assume the host is a MainActivity.
 */
package com.garrorel.base.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garrorel.base.ui.activities.BaseActivity;
import com.garrorel.pcradip.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();


    /**
     * Null until onCreateView binds; the null check in onDestroyView covers a view that was never
     * created.
     */
    private Unbinder unbinder;

    public void bindBaseUI(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);
    }

    @LayoutRes
    protected abstract int getLayoutResource();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFragment runs before restoreState, so restored values are applied over the initial
        // setup.
        initFragment(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResource(), container, false);
        bindBaseUI(view);
        return view;
    }

    protected abstract void initFragment(Bundle savedInstanceState);

    protected abstract void restoreState(Bundle savedInstanceState);

    protected abstract void saveState(Bundle outState);

    @Subscribe
    public void onEvent(Object event) {

    }

    public ActionBar getActionBar() {
        // Requires the host activity to be a BaseActivity.
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Subclasses release resources while their bound views are still set; unbinding follows.
        releaseFragment();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected abstract void releaseFragment();


    public void onPause() {
        super.onPause();
    }


    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop; the empty onEvent satisfies EventBus's need for a
        // @Subscribe method.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    public void navigateUp() {
        ((MainActivity) getActivity()).navController.navigateUp();
    }
    public void navigate(int action) {
        ((MainActivity) getActivity()).navController.navigate(action);
    }
    public void navigate(int action, Bundle bundle) {
        ((MainActivity) getActivity()).navController.navigate(action, bundle);
    }

    public boolean isActivated() {
        return ((MainActivity) getActivity()).isActivated();
    }
    public void setTitle(String title) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }
    public void setTitle(int title) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

}
