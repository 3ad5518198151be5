/*
 * Base activity that binds layouts with ButterKnife, serves resources chosen by the stored
 * language preference, and stays registered on the default EventBus between onStart and onStop.
 */
package com.garrorel.base.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.utils.AppUtils;
import com.garrorel.pcradip.utils.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    static String TAG = "BaseActivity";
    static boolean inDebug = true;
    /**
     * Logs through LogHelper under TAG only while inDebug is true; null messages are dropped.
     */
    public static void log(String msg) {if (inDebug && msg != null) LogHelper.i(TAG, msg);}

    protected void bindBaseUI(int layoutRes) {
        setContentView(layoutRes);
        ButterKnife.bind(this);
    }


    @Override
    public Resources getResources() {
        // Each lookup hands AppUtils.locateResources the base resources, the "pref_language"
        // setting (default "System") and "System".
        return AppUtils.locateResources(super.getResources(), Prefs.getPrefs(this).getString("pref_language", "System"), "System");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe
    public void onEvent(Object event) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
