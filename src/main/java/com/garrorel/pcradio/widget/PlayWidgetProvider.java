/*
 * Keeps a home-screen player widget in sync with radio broadcasts and routes its button taps to
 * the radio service. onReceive handles the custom widget-update action by storing the station
 * title, song info and logo URL in fields, marks them changed, and then calls onUpdate for every
 * placed widget. onUpdate builds the views from those fields, wires the click intents and pushes
 * the result to the widget manager. updateNeeded is shared: onEnabled and onReceive set it, and
 * onUpdate reads it and then clears it.
 */
package com.garrorel.pcradio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garrorel.pcradio.RadioActivity;
import com.garrorel.pcradio.service.AudioEffectsController;
import com.garrorel.pcradio.service.RadioService;
import com.garrorel.pcradip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlayWidgetProvider extends AppWidgetProvider {
	private final int initialState = 0;
	private final int initialFlags = 0;
	
	private String title = "";
	private String songInfo = "";
	private String logoUrl = null;
	private boolean updateNeeded = false;
	
	/**
	 * Writes only when loggingEnabled is true and the message is non-null, so with the default
	 * false flag nothing is logged.
	 */
	public static void logInfo(String msg) {
		if (loggingEnabled && msg != null)
			Log.i(TAG, msg);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		logInfo("onDisabled");
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		logInfo("onEnabled");
		// A newly enabled widget forces the next onUpdate to show song info and the cached logo.
		updateNeeded = true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.garrorel.pcradio.ACTION_WIDGET_UPDATE".equals(intent.getAction())) {
			title = intent.getStringExtra("radioTitle");
			// An empty title falls back to the app name, which onUpdate then treats as the idle
			// state.
			if (title.equalsIgnoreCase(""))
				title = context.getString(R.string.app_name);
			
			String si = intent.getStringExtra("songInfo");
			// songInfo starts as "", so the first broadcast with any non-empty song info marks an
			// update. Matching ignores case, so "ROCK" after "rock" changes nothing.
			if (!songInfo.equalsIgnoreCase(si))
			{
				updateNeeded = true;
				songInfo = si;
			}
			
			String logo = intent.getStringExtra("logo");
			// logoUrl starts null and equalsIgnoreCase(null) is false, so the first logo received
			// always marks an update.
			if (!logo.equalsIgnoreCase(logoUrl))
			{
				updateNeeded = true;
				logoUrl = logo;
			}
			
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
		    ComponentName thisWidget = new ComponentName(context, PlayWidgetProvider.class);
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		    
		    intent.getBooleanExtra("inRecording", false);
	
		    // Only a change in song info or logo triggers a redraw. A new title alone waits for
		    // the next update.
		    if (updateNeeded)
		    	onUpdate(context, appWidgetManager, appWidgetIds);
			}
		// The base class still dispatches the standard widget broadcasts to onUpdate, onEnabled
		// and onDisabled.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int [] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		logInfo("onUpdate");
		
		RemoteViews remoteViews;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.play_widget);
		// Button clicks are sent to the radio service
		Intent intent = new Intent(context, RadioService.class);
		intent.setAction(RadioService.ACTION_PLAY_STREAM);
		Intent nextIntent = new Intent(context, RadioService.class);
		nextIntent.setAction(RadioService.ACTION_PLAY_NEXT_STREAM);
		Intent prevIntent = new Intent(context, RadioService.class);
		prevIntent.setAction(RadioService.ACTION_PLAY_PREV_STREAM);
		// All three use request code 0 but different actions, so the system keeps them as separate
		// PendingIntents.
		PendingIntent actionPlay = PendingIntent.getService(context, 0, intent, 0);
		PendingIntent actionNext = PendingIntent.getService(context, 0, nextIntent, 0);
		PendingIntent actionPrev = PendingIntent.getService(context, 0, prevIntent, 0);
		Intent okintent = new Intent(context, RadioActivity.class);
		PendingIntent actionMain = PendingIntent.getActivity(context, 0, okintent, 0);
			
		remoteViews.setOnClickPendingIntent(R.id.btnPlay, actionPlay);
		remoteViews.setOnClickPendingIntent(R.id.btnPause, actionPlay);
		remoteViews.setOnClickPendingIntent(R.id.btnNext, actionNext);
		remoteViews.setOnClickPendingIntent(R.id.btnPrev, actionPrev);
		
		remoteViews.setTextViewText(R.id.tvStationName, TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
		// Song info overwrites the station name only on a flagged update. A later routine onUpdate
		// with the flag cleared shows the title again.
		if (updateNeeded && !TextUtils.isEmpty(songInfo.trim()))
			remoteViews.setTextViewText(R.id.tvStationName, songInfo);
		
		// A title equal to the app name, or none yet, means idle: show play, hide pause, and use
		// the default logo.
		if (TextUtils.isEmpty(title) || title.equalsIgnoreCase(context.getString(R.string.app_name)))
		{
			remoteViews.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.btnPause, View.GONE);
			remoteViews.setImageViewResource(R.id.ivImage, R.drawable.new_logo);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
			remoteViews.setViewVisibility(R.id.btnPause, View.VISIBLE);
			// Without a flagged update the default logo is shown even while playing.
			if (logoUrl != null && updateNeeded)
			{
				// Logo is read from the image loader's disk cache
				Bitmap bmp = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(logoUrl).getPath());
			    if (bmp != null)
			    	remoteViews.setImageViewBitmap(R.id.ivImage, bmp);
			    else
			    	remoteViews.setImageViewResource(R.id.ivImage, R.drawable.new_logo);
			}
			else remoteViews.setImageViewResource(R.id.ivImage, R.drawable.new_logo);	
		}
		
		remoteViews.setOnClickPendingIntent(R.id.rlWidget, actionMain);
		   
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		
		if (TextUtils.isEmpty(title)) AudioEffectsController.refresh(context);
		// Cleared last, so each change in song info or logo is drawn once.
		updateNeeded = false;
	}
	
	static String TAG = "PlayWidgetProvider";
	static boolean loggingEnabled = false;
}
