package com.garrorel.pcradip.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links and searches in other apps, and copies text to the clipboard.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String YOUTUBE_SEARCH_URL = "https://www.youtube.com/results?search_query=";

    /**
     * Does nothing without an address.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Web search for the text in whatever app handles web searches.
     */
    public static void webSearchSong(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        start(context, intent);
    }

    /**
     * Searches in the video app, or on its web site when the app is not installed.
     */
    public static void youtubeSearch(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(YOUTUBE_PACKAGE);
        intent.putExtra(SearchManager.QUERY, query);
        // Checked before starting, because the package is fixed and the search would find no
        // handler without that app. The fallback URL-encodes the query.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_SEARCH_URL + Uri.encode(query)));
        }
        start(context, intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    private static void start(Context context, Intent intent) {
        // Outside an activity the intent needs its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, it is only logged, and the caller is not told.
            LogHelper.e(TAG, "No app for ", intent);
        }
    }
}
