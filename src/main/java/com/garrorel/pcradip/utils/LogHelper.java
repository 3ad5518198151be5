package com.garrorel.pcradip.utils;

import android.util.Log;

/**
 * Writes to the Android log; the parts of a message are joined as they are.
 */
public class LogHelper {

    public static void d(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void i(String tag, Object... messages) {
        Log.i(tag, join(messages));
    }

    public static void e(String tag, Object... messages) {
        Log.e(tag, join(messages));
    }

    private static String join(Object[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Object m : messages) {
            // append writes a null part as "null". A throwable shows only its toString, not its
            // stack trace.
            sb.append(m);
        }
        return sb.toString();
    }
}
