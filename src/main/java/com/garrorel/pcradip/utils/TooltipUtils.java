/*
 * Shows library tooltips anchored to views and limits each tooltip id to MAX_SHOWN_COUNT unforced
 * showings. It counts the showings in shared preferences under a key built from the id. The short
 * showTooltip overload picks timing defaults and delegates to the full one.
 */
package com.garrorel.pcradip.utils;

import android.content.Context;
import android.view.View;

import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TooltipUtils {
    private static final String PREF_TOOLTIP_SHOWN = "pref_tooltip_shown_";
    private static final int MAX_SHOWN_COUNT = 1;

    public static void hideTooltip(Context context, int... ids) {
        for (int id : ids) {
            Tooltip.remove(context, id);
        }
    }

    public static void showTooltip(Context context, int id, View targetView, String text, Tooltip.Gravity gravity, boolean force) {
        // Forced tooltips appear at once and others after one second; both close after 30 seconds
        // unless they are touched first.
        showTooltip(context, id, targetView, text, gravity, force, force ? 0 : 1000, 30000);
    }

    public static void showTooltip(Context context, int id, View targetView, String text, Tooltip.Gravity gravity, boolean force, int delayMillis, int timeout) {
        int shownCount = Prefs.getPrefs(context).getInt(PREF_TOOLTIP_SHOWN + id, 0);
        if (shownCount < MAX_SHOWN_COUNT || force) {
            // Removing any tooltip with the same id first keeps one instance per id.
            Tooltip.remove(context, id);

            Tooltip.Builder builder =
                    new Tooltip.Builder(id)
                            .anchor(targetView, gravity);
            Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy();
            closePolicy.insidePolicy(true, true);
            closePolicy.outsidePolicy(false, false);
            Tooltip.make(
                    context,
                    builder
                            .closePolicy(closePolicy, timeout)
                            .text(text)
                            .withArrow(true)
                            .showDelay(delayMillis)
                            .fadeDuration(300L)
                            .withOverlay(true)
                            .withStyleId(R.style.TooltipView)
                            .build()
            ).show();
            // The count grows even for forced showings: a first show moves it from 0 to 1, and
            // later unforced calls are skipped.
            Prefs.getPrefs(context).edit().putInt(PREF_TOOLTIP_SHOWN + id, shownCount + 1).apply();
        }
    }
}
