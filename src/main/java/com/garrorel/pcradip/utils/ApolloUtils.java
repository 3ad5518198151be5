/*
 * Reports whether the running Android release is at least a given API level; each check compares
 * Build.VERSION.SDK_INT with one version code.
 */
package com.garrorel.pcradip.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class ApolloUtils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
