/*
 * Keeps the app's radio station list current as a started service that reacts to two intent
 * actions: a daily check and an unconditional update. The check sends a HEAD request and compares
 * the server's Last-Modified time with the stored lastUpdateTime preference. If the server copy is
 * newer, it goes on to the update. The update downloads a zip from Dependence.LIST_URLS, moving to
 * the next URL on failure, unpacks it, and has DatabaseHelper parse RADIO_LIST_NEW_FILE on a
 * worker thread. The inUpdate flag spans that whole chain, and every stage reports through one
 * notification id.
 */
package com.garrorel.pcradip.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.ion.Ion;
import com.garrorel.pcradip.Dependence;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.db.DatabaseHelper;
import com.garrorel.pcradip.events.EventListUpdateComplete;
import com.garrorel.pcradip.utils.ApolloUtils;
import com.garrorel.pcradip.utils.FileUtils;
import com.garrorel.pcradip.utils.LogHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import com.koushikdutta.ion.builder.Builders;

public class ListUpdateService extends Service {
    private static final String TAG = "ListUpdateService";
    public static final String ACTION_CHECK_LIST_UPDATE = "com.garrorel.pcradip.ACTION_CHECK_LIST_UPDATE";
    public static final String ACTION_UPDATE_LIST = "com.garrorel.pcradip.ACTION_UPDATE_LIST";

    private static final String LIST_UPDATER_CHANNEL_ID = "list_updater_channel_id_1";
    /**
     * Progress, success and error notifications all share this id, so each stage replaces the
     * previous one on screen and hideNotification can cancel whichever is showing.
     */
    public static final int LIST_UPDATER_NOTIFICATION_ID = 20;

    SharedPreferences prefs;
    /**
     * Set when updateList claims the download and cleared by sendSuccess or sendError. When
     * falling back to the next URL it is cleared just before the retry so the retry can claim it
     * again. checkForUpdate never reads it.
     */
    AtomicBoolean inUpdate = new AtomicBoolean(false);
    private NotificationManager notificationManager;

    // *** ListUpdaterServiceHelper start ***

    public static class ListUpdaterServiceHelper {
        /**
         * The once-a-day limit lives in checkForUpdate inside the service, so callers need no
         * timing logic of their own.
         */
        public static void checkListUpdate(Context context) {
            LogHelper.i(TAG, "checkListUpdate");
            Intent intent = new Intent(context, ListUpdateService.class);
            intent.setAction(ListUpdateService.ACTION_CHECK_LIST_UPDATE);
            RadioServiceHelper.startServiceCompat(context, intent, false);
        }

        /**
         * Requests a download regardless of dates; it is dropped if another update already holds
         * inUpdate.
         */
        public static void updateList(Context context) {
            LogHelper.i(TAG, "updateList");
            Intent intent = new Intent(context, ListUpdateService.class);
            intent.setAction(ListUpdateService.ACTION_UPDATE_LIST);
            RadioServiceHelper.startServiceCompat(context, intent, false);
        }
    }

    // *** ListUpdaterServiceHelper end ***

    public void handleMessage(String action, Intent data) {
        // The action must be non-null, which onStartCommand ensures; any other action string falls
        // through the switch and does nothing.
        switch (action) {
            case ACTION_UPDATE_LIST:
                updateList();
                break;

            case ACTION_CHECK_LIST_UPDATE:
                checkForUpdate();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = Prefs.getPrefs(this);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are required from API 26 on; this one is high importance but has its sound
        // removed, so update notifications pop up silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(LIST_UPDATER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, which the system delivers when it restarts a sticky service, carries no
        // work, so the service asks not to be restarted in that case.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        LogHelper.i(TAG, "onStartCommand ", intent.getAction());
        handleMessage(intent.getAction(), intent);
        return START_STICKY;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping any update notification opens MainActivity in a new task; request code 0 means
        // every call targets the same PendingIntent slot.
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    private void checkForUpdate() {

        // A missing preference reads as 0, so a fresh install always passes the one-day test
        // below.
        long lastUpdate = prefs.getLong("lastUpdateTime", 0);

        // check for update once per day
        if (System.currentTimeMillis() - lastUpdate > 86400000L) {

            // Network I/O goes to a new thread because Android forbids it on the main thread,
            // where onStartCommand runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("http://stream.radiolist.example/list/list_ru/list_old_ru.zip");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // HEAD fetches only headers, enough to read the modification date without
                        // downloading the archive.
                        connection.setRequestMethod("HEAD");
                        // getLastModified returns 0 when the header is absent, which makes the
                        // comparison below false, so that case is treated as needing no update.
                        long serverListDate = connection.getLastModified();
                        connection.disconnect();

                        LogHelper.i(TAG, "New list date " + new Date(serverListDate));
                        LogHelper.i(TAG, "App list date " + new Date(prefs.getLong("lastUpdateTime", 0)));

                        // Example: stored 1,000 and server 2,000 starts a download. lastUpdateTime
                        // is written only by sendSuccess, so a failed download leaves the next
                        // check free to try again.
                        if (serverListDate > prefs.getLong("lastUpdateTime", 0)) {
                            sendListHaveNewVersion();
                        } else {
                            LogHelper.i(TAG, "no need to update radio list");
                            // Storing the check time rather than the server date postpones the
                            // next check by a full day: after a check at time T, every call is
                            // skipped until T plus 86,400,000 ms.
                            prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();
                            sendListNoNeedUpdate();
                        }

                    } catch (IOException e) {
                        // A failure only prints a trace and writes no timestamp, so the next call
                        // checks again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    private void hideNotification() {
        notificationManager.cancel(LIST_UPDATER_NOTIFICATION_ID);
    }



    private void loadToDB() {
        // Parsing runs off the main thread, and its result is reported back through the main
        // looper.
        new Thread(() -> {

            DatabaseHelper dbHelper = new DatabaseHelper(ListUpdateService.this);
            boolean loaded = dbHelper.parseJsonList(Dependence.RADIO_LIST_NEW_FILE);

            // sendSuccess and sendError post notifications, write prefs and post to the event bus,
            // so they are handed to the main thread instead of running on the worker.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loaded) ListUpdateService.this.sendSuccess();
                else ListUpdateService.this.sendError();
            });

        }).start();
    }

    private void sendError() {
        LogHelper.i(TAG, "sendError");
        showNotification(getString(R.string.list_update_error_title), getString(R.string.list_update_error_text), false);
        // Releasing inUpdate here ends a failed chain, letting a later call start over from the
        // first URL.
        inUpdate.set(false);
    }

    private void sendListHaveNewVersion() {
        LogHelper.i(TAG, "sendListHaveNewVersion");

        // Runs on the HEAD-check thread.
        updateList();
    }

    private void sendListNoNeedUpdate() {
        LogHelper.i(TAG, "sendListNoNeedUpdate");
    }

    private void sendSuccess() {
        LogHelper.i(TAG, "sendSuccess");

        // Recording the success time here makes the one-day wait in checkForUpdate count from a
        // completed update.
        prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply();

        // The success text ends with the station count taken from RadioList.
        showNotification(getString(R.string.list_update_success_title), getString(R.string.list_update_success_text) + " " + RadioList.getInstance().getStationsCount(), false);

        // Subscribers to EventListUpdateComplete learn that new list data has been loaded.
        EventBus.getDefault().post(new EventListUpdateComplete());

        inUpdate.set(false);
    }

    /**
     * With noTimeout true the notification shows an ongoing indeterminate progress bar until it is
     * replaced. With false it disappears after 5,000 ms.
     */
    private void showNotification(String title, String text, boolean noTimeout) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, LIST_UPDATER_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(getPendingIntent());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(null);
        builder.setWhen(System.currentTimeMillis());

        if (ApolloUtils.hasLollipop()) {
            // An empty vibration pattern means no vibration on Lollipop and later.
            builder.setVibrate(new long[0]);
        }

        if (noTimeout) {
            builder.setProgress(1, 1, true);
            builder.setOngoing(true);
        } else {
            builder.setTimeoutAfter(5000);
        }

        if (ApolloUtils.hasJellyBean()) {
            // On Jelly Bean and later the earlier PRIORITY_HIGH is raised to PRIORITY_MAX, and the
            // notification is marked as progress and shown publicly.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        notificationManager.notify(LIST_UPDATER_NOTIFICATION_ID, builder.build());
    }

    private void updateList() {
        // Every fresh update starts from the first list URL.
        updateList(0);
    }

    private void updateList(final int urlIndex) {
        // Checked and set in one step, so two callers never download at once.
        if (!inUpdate.compareAndSet(false, true)) {
            return;
        }

        // urlIndex must lie within LIST_URLS; the fallback below only increments it while a later
        // entry exists.
        String url = Dependence.LIST_URLS[urlIndex];

        LogHelper.i(TAG, "updateList " + url);

        showNotification(getString(R.string.list_update_title), getString(R.string.list_download_text), true);

        // Ion writes the response straight into RADIO_LIST_ZIP_FILE and calls back with either an
        // exception or the written file.
        Builders.Any.B request = Ion.with(this).load(url);
        request.userAgent("''       ''");
        // The device language, lower-cased, is sent as the lang body parameter.
        request.setBodyParameter("lang", Locale.getDefault().getLanguage().toLowerCase());
        request.write(new File(Dependence.RADIO_LIST_ZIP_FILE))
                .setCallback((e, file) -> {

                    if (e != null) {
                        // Example with three URLs: a failure at index 0 retries index 1, then
                        // index 2, and a failure at index 2 ends in sendError. The flag is cleared
                        // first because the retry must win compareAndSet again.
                        if (urlIndex < Dependence.LIST_URLS.length - 1) {
                            inUpdate.set(false);
                            updateList(urlIndex + 1);
                        } else {
                            sendError();
                        }
                        return;
                    }

                    showNotification(getString(R.string.list_update_title), getString(R.string.list_unpack_text), true);
                    // The archive is unpacked into FILES_BASE_DIR with a fixed password. A false
                    // result takes the same URL fallback as a download error.
                    boolean successUnpack = FileUtils.unpackZipFiles(file.getAbsolutePath(), Dependence.FILES_BASE_DIR, "ZIP_PASSWORD_PLACEHOLDER");
                    if (successUnpack) {
                        // inUpdate stays set while loadToDB parses; its callbacks clear it.
                        loadToDB();
                        // The zip is deleted right after the parse thread starts; the parser reads
                        // RADIO_LIST_NEW_FILE, not this archive.
                        FileUtils.deleteFile(Dependence.RADIO_LIST_ZIP_FILE);
                    } else {
                        if (urlIndex < Dependence.LIST_URLS.length - 1) {
                            inUpdate.set(false);
                            updateList(urlIndex + 1);
                        } else {
                            sendError();
                        }
                    }
                });
    }

}
