/*
 * RadioHelper turns method calls into intents with an action string, started on RadioService, and
 * turns the service's broadcast events back into calls on a RadioEventsListener. Both directions
 * use the same extras keys, such as channelId, radioTitle, recordUrl and filename. register must
 * run before any events can arrive and before unregister is called. It also asks the service for
 * its current status, so the listener can start in step with the service.
 */
package com.garrorel.pcradip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class RadioHelper {
    /**
     * Static, so one switch silences logging for every instance.
     */
    static boolean inDebug = true;
    static String tag = "RadioHelper";

    /**
     * Null messages are dropped even when logging is on.
     */
    public static void log(String msg) {
        if (inDebug && msg != null) Log.i(tag, msg);
    }

    private Context context;
    private RadioEventsListener radioEventsListener;
    /**
     * Created once in the constructor, so unregister removes the same instance that register
     * added.
     */
    private EventReceiver receiver;

    public RadioHelper(Context context, RadioEventsListener radioEventsListener) {
        this.context = context;
        this.radioEventsListener = radioEventsListener;
        receiver = new EventReceiver();
    }

    /**
     * The service's answer is an EVENT_STATUS broadcast, which only reaches this object while the
     * receiver is registered.
     */
    private void requestStatus() {
        Intent i = new Intent(context, RadioService.class);
        i.setAction("com.garrorel.radio.ACTION_SEND_STATUS");
        context.startService(i);
    }

    /**
     * Nothing is returned; any outcome arrives later as broadcasts handled by EventReceiver.
     */
    public void playStream(int channelId, int quality, String radioTitle) {
        Intent i = new Intent(context, RadioService.class);
        i.setAction("com.garrorel.radio.ACTION_PLAY_STREAM");
        i.putExtra("channelId", channelId);
        i.putExtra("quality", quality);
        i.putExtra("radioTitle", radioTitle);
        context.startService(i);
    }

    /**
     * The extras keys recordUrl and filename are the same keys EventReceiver reads back from
     * recording events.
     */
    public void recordStream(String recordUrl, String filename) {
        Intent i = new Intent(context, RadioService.class);
        i.setAction("com.garrorel.radio.ACTION_RECODR_STREAM");
        i.putExtra("recordUrl", recordUrl);
        i.putExtra("filename", filename);
        context.startService(i);
    }

    public void register() {
        IntentFilter iff= new IntentFilter();
        iff.addAction("com.garrorel.radio.EVENT_START_PLAYBACK");
        iff.addAction("com.garrorel.radio.EVENT_STOP_PLAYBACK");
        iff.addAction("com.garrorel.radio.EVENT_START_RECORDING");
        iff.addAction("com.garrorel.radio.EVENT_STOP_RECORDING");
        iff.addAction("com.garrorel.radio.EVENT_STATUS");
        iff.addAction("com.garrorel.radio.EVENT_ERROR");
        iff.addAction("com.garrorel.radio.EVENT_SONG_INFO");
        iff.addAction("com.garrorel.radio.EVENT_START_CONNECTING");
        // The receiver is registered before requestStatus runs, so the status reply cannot arrive
        // unheard.
        context.registerReceiver(receiver, iff);
        requestStatus();
    }

    public void stopPlayback() {
        Intent i = new Intent(context, RadioService.class);
        i.setAction("com.garrorel.radio.ACTION_STOP_PLAYBACK");
        context.startService(i);
    }

    public void stopRecording() {
        Intent i = new Intent(context, RadioService.class);
        i.setAction("com.garrorel.radio.ACTION_STOP_RECORDING");
        context.startService(i);
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered, so
     * each call needs a matching earlier register.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Dispatches by action string. A missing int extra becomes 0, a missing boolean becomes false
     * and a missing string becomes null.
     */
    class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("receive "+intent.getAction());
            if (intent.getAction().equals("com.garrorel.radio.EVENT_START_PLAYBACK")) {
                radioEventsListener.onStartPlayback(
                        intent.getIntExtra("channelId", 0),
                        intent.getIntExtra("streamHandle", 0),
                        intent.getStringExtra("radioTitle"));
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_STOP_PLAYBACK")) {
                // The last argument is always false on this path.
                radioEventsListener.onStopPlayback(
                        intent.getIntExtra("channelId", 0),
                        intent.getStringExtra("radioTitle"), false);
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_SONG_INFO")) {
                radioEventsListener.onSongInfo(
                        intent.getIntExtra("channelId", 0),
                        intent.getStringExtra("radioTitle"),
                        intent.getStringExtra("songInfo"));
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_START_CONNECTING")) {
                radioEventsListener.onStartConnecting(
                        intent.getIntExtra("channelId", 0),
                        intent.getStringExtra("radioTitle"));
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_START_RECORDING")) {
                radioEventsListener.onStartRecording(
                        intent.getStringExtra("recordUrl"),
                        intent.getStringExtra("filename"));
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_STOP_RECORDING")) {
                // The last argument is always false here, as in the playback stop branch.
                radioEventsListener.onStopRecording(
                        intent.getStringExtra("recordUrl"),
                        intent.getStringExtra("filename"), false);
            }
            else if (intent.getAction().equals("com.garrorel.radio.EVENT_STATUS")) {
                // The status broadcast carries both playback and recording state; the playback
                // part goes to onLastStatus, the recording part to onStartRecording.
                radioEventsListener.onLastStatus(
                        intent.getBooleanExtra("playback", false),
                        intent.getIntExtra("channelId", 0),
                        intent.getIntExtra("streamHandle", 0),
                        intent.getStringExtra("radioTitle"),
                        intent.getStringExtra("songInfo")
                        );
                // When the recording extra is absent or false, the listener gets no call about
                // recording at all.
                if (intent.getBooleanExtra("recording", false))
                    radioEventsListener.onStartRecording(
                            intent.getStringExtra("recordUrl"),
                            intent.getStringExtra("filename"));
            }
        }
    }
}
