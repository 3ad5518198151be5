/*
 * Renders a home-screen widget for radio playback and connects its buttons to the radio service.
 * When a broadcast with the widget-update action arrives and at least one widget of this provider
 * exists, onReceive copies the playback state, station title and song text from the intent extras
 * into fields and then calls onUpdate. onUpdate builds a single RemoteViews from those fields and
 * from the cached logo of the current station. It attaches pending intents for play/pause, next,
 * previous and opening the main activity, then pushes that view to every widget id. onEnabled
 * calls RadioServiceHelper.requestStatus when the first widget is placed.
 */
package com.garrorel.pcradip.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.service.RadioService;
import com.garrorel.pcradip.service.RadioServiceHelper;

public class PlayWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_WIDGET_UPDATE = "com.garrorel.pcradip.ACTION_WIDGET_UPDATE";

    static String tag = "PlayWidgetProvider";
    static boolean inDebug = true;

    /**
     * Scales to a height of sizeDp converted to pixels while keeping the aspect ratio. For
     * example, 83 dp at density 2.0 gives 166 px, so a 200x100 source becomes 332x166, because the
     * width is multiplied before the integer division.
     */
    public static Bitmap scaleDownBitmap(Bitmap source, int sizeDp, Context ctx) {
        final float densityMultiplier = ctx.getResources().getDisplayMetrics().density;
        int size = (int) (sizeDp * densityMultiplier);
        return Bitmap.createScaledBitmap(source, size * source.getWidth() / source.getHeight(), size, true);
    }

    static public void log(String msg) {
        if (inDebug && msg != null)
            Log.i(tag, msg);
    }
    private String song, title;
    private final int WIDGET_IMAGE_SIZE_DP = 83;
    private final int INTENT_FLAGS = 0;
    private final int REQUEST_CODE = 0;
    /**
     * Starts as STOPPED, so a redraw before any update broadcast shows the play button.
     */
    private RadioService.PlaybackState playbackState = RadioService.PlaybackState.STOPPED;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        log("onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        log("onEnabled");
        RadioServiceHelper.requestStatus(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // When no widget of this provider exists, the extras are not read and no redraw
            // happens.
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, PlayWidgetProvider.class));
            if (appWidgetIds.length > 0) {
                // The extra carries the enum ordinal; a missing extra yields 0, which is the first
                // constant.
                playbackState = RadioService.PlaybackState.values()[intent.getIntExtra("playbackState", 0)];
                title = intent.getStringExtra("radioTitle");
                song = intent.getStringExtra("songInfo");
                onUpdate(context, mgr, appWidgetIds);
            }
        }
        // Calling super afterwards lets the base class still dispatch the standard widget actions,
        // such as enable, disable and system updates.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        super.onUpdate(context, mgr, appWidgetIds);
        log("onUpdate " + appWidgetIds.length);

        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.play_widget);
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction("com.garrorel.pcradip.ACTION_PLAY_STREAM");
        Intent intentNext = new Intent(context, RadioService.class);
        intentNext.setAction("com.garrorel.pcradip.ACTION_PLAY_NEXT_STREAM");
        Intent intentPrev = new Intent(context, RadioService.class);
        intentPrev.setAction("com.garrorel.pcradip.ACTION_PLAY_PREV_STREAM");

        // All four service pending intents share request code 0 and no flags. They remain separate
        // because their actions differ, and the action is part of intent matching.
        PendingIntent pIntent, pIntentNext, pIntentPrev;
        // From API 26 the service is started through getForegroundService, because background
        // service starts are restricted there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            pIntent = PendingIntent.getForegroundService(context, REQUEST_CODE, intent, INTENT_FLAGS);
            pIntentNext = PendingIntent.getForegroundService(context, REQUEST_CODE, intentNext, INTENT_FLAGS);
            pIntentPrev = PendingIntent.getForegroundService(context, REQUEST_CODE, intentPrev, INTENT_FLAGS);
        } else {
            pIntent = PendingIntent.getService(context, REQUEST_CODE, intent, INTENT_FLAGS);
            pIntentNext = PendingIntent.getService(context, REQUEST_CODE, intentNext, INTENT_FLAGS);
            pIntentPrev = PendingIntent.getService(context, REQUEST_CODE, intentPrev, INTENT_FLAGS);
        }
        Intent intentMain = new Intent(context, MainActivity.class);
        PendingIntent pIntentMain = PendingIntent.getActivity(context, REQUEST_CODE, intentMain, INTENT_FLAGS);

        // Play and pause fire the same pending intent, and the visibility step below shows only
        // one of them.
        widget.setOnClickPendingIntent(R.id.btnPlay, pIntent);
        widget.setOnClickPendingIntent(R.id.btnPause, pIntent);
        widget.setOnClickPendingIntent(R.id.btnNext, pIntentNext);
        widget.setOnClickPendingIntent(R.id.btnPrev, pIntentPrev);

        widget.setTextViewText(R.id.tvStationName, title);

        // In the STOPPED state tvSong is not set, so it keeps the layout's own text, because this
        // RemoteViews replaces the previous one whole.
        if (playbackState == RadioService.PlaybackState.CONNECTING)
            widget.setTextViewText(R.id.tvSong, title + " " + context.getString(R.string.connecting_to_stream));
        else if (playbackState == RadioService.PlaybackState.PLAY)
            widget.setTextViewText(R.id.tvSong, song);

        if (playbackState == RadioService.PlaybackState.STOPPED) {
            widget.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            widget.setViewVisibility(R.id.btnPause, View.GONE);
        } else {
            widget.setViewVisibility(R.id.btnPlay, View.GONE);
            widget.setViewVisibility(R.id.btnPause, View.VISIBLE);
        }

        // Falls back to the launcher icon when the cache holds no logo for the current station.
        Bitmap image = RadioList.getInstance().getLogoFromCache(RadioList.getInstance().getCurrentStation());
        if (image != null) {
            widget.setImageViewBitmap(R.id.ivImage, image);
        } else {
            widget.setImageViewResource(R.id.ivImage, R.drawable.ic_launcher);
        }

        widget.setOnClickPendingIntent(R.id.rlWidget, pIntentMain);

        // Every id receives the same view, so all instances show identical content.
        mgr.updateAppWidget(appWidgetIds, widget);
    }
}
