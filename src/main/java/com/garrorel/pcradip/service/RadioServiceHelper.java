package com.garrorel.pcradip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.utils.ApolloUtils;

/**
 * Sends commands to RadioService as intents with its ACTION_* names, and passes the service's
 * local EVENT_* broadcasts on to a RadioEventsListener between register() and unregister().
 */
public class RadioServiceHelper {

    private final Context context;
    private final RadioEventsListener radioEventsListener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action cannot be routed and is dropped.
            if (action == null) {
                return;
            }
            // Missing ids arrive as -1 (no station), missing handles as 0 (no stream).
            int stationId = intent.getIntExtra(RadioService.FIELD_STATION_ID, -1);
            String radioTitle = intent.getStringExtra(RadioService.FIELD_RADIO_TITLE);
            switch (action) {
                case RadioService.EVENT_STATUS:
                    radioEventsListener.onLastStatus(
                            intent.getBooleanExtra(RadioService.FIELD_PLAYBACK, false),
                            stationId,
                            intent.getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0),
                            radioTitle,
                            intent.getStringExtra(RadioService.FIELD_SONG_INFO));
                    break;
                case RadioService.EVENT_START_CONNECTING:
                    radioEventsListener.onStartConnecting(stationId, radioTitle);
                    break;
                case RadioService.EVENT_START_PLAYBACK:
                    radioEventsListener.onStartPlayback(stationId,
                            intent.getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0), radioTitle);
                    break;
                case RadioService.EVENT_SONG_INFO:
                    // The song event carries no station: the id is -1 and the title null.
                    radioEventsListener.onSongInfo(stationId, radioTitle,
                            intent.getStringExtra(RadioService.FIELD_SONG_INFO));
                    break;
                case RadioService.EVENT_BUFFERING:
                    radioEventsListener.onBuffering(intent.getIntExtra(RadioService.FIELD_BUFFERING_PROGRESS, 0));
                    break;
                case RadioService.EVENT_BUFFER_STATUS:
                    radioEventsListener.onBufferStatus(intent.getIntExtra(RadioService.FIELD_BUFFERING_PROGRESS, 0));
                    break;
                case RadioService.EVENT_STOP_PLAYBACK:
                    // A normal stop and an error both end in onStopPlayback; only the flag tells
                    // them apart.
                    radioEventsListener.onStopPlayback(stationId, radioTitle, false);
                    break;
                case RadioService.EVENT_ERROR:
                    radioEventsListener.onStopPlayback(stationId, radioTitle, true);
                    break;
                // Other actions are ignored; the filter lets only the eight above through.
                default:
            }
        }
    };

    public RadioServiceHelper(Context context, RadioEventsListener radioEventsListener) {
        this.context = context;
        this.radioEventsListener = radioEventsListener;
    }

    /**
     * Starts listening. With requestStatus the service is asked for its status at once, so the
     * listener gets onLastStatus without waiting for a change.
     */
    public void register(boolean requestStatus) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RadioService.EVENT_STATUS);
        filter.addAction(RadioService.EVENT_START_CONNECTING);
        filter.addAction(RadioService.EVENT_START_PLAYBACK);
        filter.addAction(RadioService.EVENT_SONG_INFO);
        filter.addAction(RadioService.EVENT_BUFFERING);
        filter.addAction(RadioService.EVENT_BUFFER_STATUS);
        filter.addAction(RadioService.EVENT_STOP_PLAYBACK);
        filter.addAction(RadioService.EVENT_ERROR);
        // Registered before the request, so the reply cannot come before anyone listens.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        if (requestStatus) {
            // Not a foreground start: this is called while the activity is starting and visible.
            requestStatus(context, false);
        }
    }

    public void unregister() {
        // Events sent after this are lost, so the next register should request the status again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Plays the current station at the quality stored in the "Quality" preference; the same
     * station already playing at that quality is stopped instead.
     */
    public static void playStream(Context context) {
        Intent intent = serviceIntent(context, RadioService.ACTION_PLAY_STREAM);
        // Reads the "Quality" key, falling back to index 1.
        intent.putExtra(RadioService.FIELD_QUALITY, Prefs.getPrefs(context).getInt("Quality", 1));
        startServiceCompat(context, intent, true);
    }

    /**
     * Plays the station with the given id and quality index; the same station already playing at
     * that quality is stopped instead.
     */
    public static void playStream(Context context, int stationId, int quality, String radioTitle) {
        Intent intent = serviceIntent(context, RadioService.ACTION_PLAY_STREAM);
        intent.putExtra(RadioService.FIELD_STATION_ID, stationId);
        intent.putExtra(RadioService.FIELD_QUALITY, quality);
        intent.putExtra(RadioService.FIELD_RADIO_TITLE, radioTitle);
        // Always a foreground start, since playing needs the service to keep running.
        startServiceCompat(context, intent, true);
    }

    public static void playNextStation(Context context) {
        startServiceCompat(context, serviceIntent(context, RadioService.ACTION_PLAY_NEXT_STREAM), true);
    }

    public static void playPrevStation(Context context) {
        startServiceCompat(context, serviceIntent(context, RadioService.ACTION_PLAY_PREV_STREAM), true);
    }

    public static void stopPlayback(Context context, boolean foreground) {
        // The caller decides, since only background callers need a foreground start.
        startServiceCompat(context, serviceIntent(context, RadioService.ACTION_STOP_PLAYBACK), foreground);
    }

    /**
     * Starts the sleep timer's fade-out of the playing stream.
     */
    public static void sleepTimerFadeout(Context context, boolean foreground) {
        startServiceCompat(context, serviceIntent(context, RadioService.ACTION_SLEEP_TIMER), foreground);
    }

    /**
     * Sets one EQ parameter: a band index from 0, or -2 for the bandwidth, -3 for the volume.
     */
    public static void changeEQ(Context context, int line, float gain) {
        Intent intent = serviceIntent(context, RadioService.ACTION_CHANGE_EQ_PARAM);
        intent.putExtra(RadioService.FIELD_EQ_LINE, line);
        intent.putExtra(RadioService.FIELD_EQ_GAIN, gain);
        // A plain start: on Android 8 and later this works only while the app is in the
        // foreground.
        startServiceCompat(context, intent, false);
    }

    /**
     * Asks the service to broadcast EVENT_STATUS and to update the widget.
     */
    public static void requestStatus(Context context, boolean foreground) {
        // Background callers pass true, for the reason given at startServiceCompat.
        startServiceCompat(context, serviceIntent(context, RadioService.ACTION_SEND_STATUS), foreground);
    }

    /**
     * foreground uses startForegroundService (Android 8 and later), which callers in the
     * background (receivers, widget, alarms) need; the service must then call startForeground.
     */
    public static void startServiceCompat(Context context, Intent intent, boolean foreground) {
        if (foreground && ApolloUtils.hasO()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static Intent serviceIntent(Context context, String action) {
        // Explicit intent, so only RadioService receives the command.
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(action);
        return intent;
    }
}
