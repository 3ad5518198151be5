/*
 * Runs a two-stage sleep timer on AlarmManager. setSleepTimer first cancels any pending timer,
 * then arms a fade-out alarm that fires RadioService.TIMER_FADEOUT_TIME before a stop alarm, both
 * on the elapsed-realtime clock so changes to the wall clock do not move them. Each alarm is a
 * broadcast back to this receiver, and onReceive turns its action into a fade-out or stop request
 * through RadioServiceHelper. cancelAlarm and setAlarm build identical intents (same class, action
 * and request code 0) so that a cancel matches the alarm that was set.
 */
package com.garrorel.pcradip.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.garrorel.pcradip.service.RadioService;
import com.garrorel.pcradip.service.RadioServiceHelper;
import com.garrorel.pcradip.utils.LogHelper;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Each action string identifies one alarm; because the two differ, the fade-out and stop
     * alarms can be pending at the same time.
     */
    public static final String ALARM_ACTION_FADEOUT = "com.garrorel.pcradip.ALARM_ACTION_FADEOUT";
    public static final String ALARM_ACTION_STOP = "com.garrorel.pcradip.ALARM_ACTION_STOP";
    private static final String TAG = "AlarmReceiver";

    /**
     * Builds the same intent and request code as setAlarm, so it matches the alarm of the action.
     */
    private static void cancelAlarm(Context context, String action) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(action);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The flag, request code and intent all mirror setAlarm, so AlarmManager.cancel finds the
        // alarm scheduled for this action.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarms.cancel(sender);
    }

    /**
     * Clears both stages and does nothing for a stage that has no pending alarm.
     */
    public static void cancelSleepTimer(Context context) {
        cancelAlarm(context, ALARM_ACTION_FADEOUT);
        cancelAlarm(context, ALARM_ACTION_STOP);
    }

    /**
     * Turns a relative delay into an absolute elapsed-realtime time; for example, an uptime of
     * 100000 ms plus a delay of 60000 ms gives 160000.
     */
    public static long getAlarmTime(long delayInMilliseconds) {
        return SystemClock.elapsedRealtime() + delayInMilliseconds;
    }

    private static void setAlarm(Context context, String action, long delayInMilliseconds) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(action);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        long alarmTime = getAlarmTime(delayInMilliseconds);
        // Cancelling first drops an earlier alarm for the same action before
        // rescheduling.
        alarms.cancel(sender);
        // API 23 and up use setExactAndAllowWhileIdle so the alarm still fires in Doze, API 19 to
        // 22 use setExact, and older releases use set, which is already exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, sender);
        } else {
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, sender);
        }
    }

    /**
     * For example, with a delay of 600000 and a fade time of 30000, the fade-out fires at 570000
     * and the stop at 600000. A delay shorter than the fade time gives a fade-out time in the
     * past, which AlarmManager delivers at once.
     */
    public static void setSleepTimer(Context context, long delayInMilliseconds) {
        cancelSleepTimer(context);

        setAlarm(context, ALARM_ACTION_FADEOUT, delayInMilliseconds - RadioService.TIMER_FADEOUT_TIME);
        setAlarm(context, ALARM_ACTION_STOP, delayInMilliseconds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogHelper.d(TAG, "onReceive " + intent);
            // An intent with no action throws here and is caught below. Actions other than these
            // two are ignored.
            if (intent.getAction().equals(ALARM_ACTION_FADEOUT)) {
                RadioServiceHelper.sleepTimerFadeout(context, true);
            } else if (intent.getAction().equals(ALARM_ACTION_STOP)) {
                RadioServiceHelper.stopPlayback(context, true);
            }
            clearAbortBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
