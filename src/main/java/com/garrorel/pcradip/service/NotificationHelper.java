/*
 * Owns RadioService's playback notification and keeps that service in the foreground. The
 * constructor creates the channel and calls startForeground at once with a basic notification.
 * showNotification later replaces it, choosing a layout by API level: MediaStyle with actions on O
 * and later, a custom expanded view on Jelly Bean, or the plain builder otherwise. Each button
 * fires a PendingIntent carrying an action string to RadioService. The last built notification and
 * its views are kept in fields so updatePlayState can switch play and pause without rebuilding,
 * and killNotification clears the notification.
 */
package com.garrorel.pcradip.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.Prefs;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.utils.ApolloUtils;

public class NotificationHelper {
    /**
     * The foreground notification and every update use this one id, so each post replaces the
     * last.
     */
    public static final int RADIO_NOTIFICATION_ID = 10;

    private final NotificationManager notificationManager;
    private final RadioService service;

    private static final String PLAYBACK_CHANNEL_ID = "playback_channel_id";

    /**
     * These values also serve as PendingIntent request codes in retrievePlaybackActions.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_NEXT = 3;
    private static final int ACTION_PREV = 4;
    private static final int ACTION_STOP = 5;

    /**
     * Kept between calls so updatePlayState can edit the views of the last built notification;
     * showNotification replaces them.
     */
    private RemoteViews notificationTemplate;
    private RemoteViews expandedView;

    /**
     * Null until showNotification builds one, and null again after killNotification;
     * updatePlayState and checkForeground test it.
     */
    private Notification notification = null;

    public NotificationHelper(RadioService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback channel uses default importance with its sound removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = service.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(PLAYBACK_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(true);
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The service becomes a foreground service as soon as this helper is constructed, before
        // any station data is known.
        showSystemMessage();
    }

    /**
     * A minimal notification used before real content exists and whenever posting a full one
     * throws.
     */
    private Notification getDefaultNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, PLAYBACK_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(getPendingIntent());
        builder.setContentTitle(service.getString(R.string.app_name));
        return builder.build();
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(service, 0, intent, 0);
    }

    /**
     * Line two shows the artist, followed by " - title" only when the title is non-empty. For
     * example, artist A and title T give "A - T", and an empty title gives just "A".
     */
    private void initCollapsedLayout(RemoteViews remoteView, String stationName, String artist, String title, Bitmap stationIcon) {
        remoteView.setTextViewText(R.id.notification_base_line_one, stationName);
        remoteView.setTextViewText(R.id.notification_base_line_two, artist + (TextUtils.isEmpty(title)?"":" - " + title));

        Resources res = service.getResources();
        res.getDimension(R.dimen.notification_big_icon_height);
        res.getDimension(R.dimen.notification_big_icon_width);

        // A recycled bitmap cannot be drawn, so it falls back to the launcher icon just like a
        // missing one.
        if (stationIcon == null || stationIcon.isRecycled()) {
            remoteView.setImageViewResource(R.id.notification_base_image, R.drawable.ic_launcher);
        } else {
            remoteView.setImageViewBitmap(R.id.notification_base_image, stationIcon);
        }
    }

    /**
     * Here artist and title get separate lines. expandedView must already exist, which
     * showNotification's Jelly Bean branch ensures.
     */
    private void initExpandedLayout(String stationName, String artist, String title, Bitmap stationIcon) {
        expandedView.setTextViewText(R.id.notification_expanded_base_line_one, stationName);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_two, artist);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_three, title);

        if (stationIcon == null || stationIcon.isRecycled()) {
            expandedView.setImageViewResource(R.id.notification_expanded_base_image, R.drawable.ic_launcher);
        } else {
            expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, stationIcon);
        }
    }

    /**
     * Links playback actions to buttons
     *
     * @param isPlaying Used to determine correct play/paus action and icon
     */
    private void initExpandedPlaybackActions(boolean isPlaying) {
        // While playing, the play button carries the pause intent and the pause icon; otherwise it
        // carries play.
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, retrievePlaybackActions(isPlaying ? ACTION_PAUSE : ACTION_PLAY));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, retrievePlaybackActions(ACTION_NEXT));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, retrievePlaybackActions(ACTION_PREV));
        // The collapse button is wired to stop.
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, retrievePlaybackActions(ACTION_STOP));
        expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.ic_stat_pause1 : R.drawable.ic_stat_play_arrow1);
    }

    private void initPlaybackActions(RemoteViews remoteView, boolean isPlaying) {
        remoteView.setOnClickPendingIntent(R.id.notification_base_play, retrievePlaybackActions(isPlaying ? ACTION_PAUSE : ACTION_PLAY));
        remoteView.setOnClickPendingIntent(R.id.notification_base_next, retrievePlaybackActions(ACTION_NEXT));
        remoteView.setOnClickPendingIntent(R.id.notification_base_previous, retrievePlaybackActions(ACTION_PREV));
        remoteView.setOnClickPendingIntent(R.id.notification_base_collapse, retrievePlaybackActions(ACTION_STOP));
        remoteView.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.ic_stat_pause1 : R.drawable.ic_stat_play_arrow1);
    }

    /**
     * @param which One of: {@link #ACTION_PLAY ACTION_PLAY}, {@link #ACTION_PAUSE
     *              ACTION_PAUSE}, {@link #ACTION_NEXT ACTION_NEXT}, {@link #ACTION_PREV
     *              ACTION_PREV}, {@link #ACTION_STOP ACTION_STOP}.
     * @return PendingIntent Used in {@link #initPlaybackActions(android.widget.RemoteViews, boolean)
     * initPlaybackActions} and {@link #initExpandedPlaybackActions(boolean)
     * initExpandedPlaybackActions} to link actions to buttons.
     */
    private final PendingIntent retrievePlaybackActions(final int which) {
        PendingIntent pendingIntent;
        final ComponentName serviceName = new ComponentName(service, RadioService.class);
        Intent intent;
        // Each case pairs a RadioService action string with its own request code, so the five
        // PendingIntents stay distinct. Any other value returns null.
        switch (which) {
            case ACTION_PLAY:
                intent = new Intent("com.garrorel.pcradip.ACTION_PLAY_STREAM");
                intent.setComponent(serviceName);
                pendingIntent = PendingIntent.getService(service, ACTION_PLAY, intent, 0);
                return pendingIntent;
            case ACTION_PAUSE:
                intent = new Intent("com.garrorel.pcradip.ACTION_PAUSE_PLAYBACK");
                intent.setComponent(serviceName);
                pendingIntent = PendingIntent.getService(service, ACTION_PAUSE, intent, 0);
                return pendingIntent;
            case ACTION_NEXT:
                intent = new Intent("com.garrorel.pcradip.ACTION_PLAY_NEXT_STREAM");
                intent.setComponent(serviceName);
                pendingIntent = PendingIntent.getService(service, ACTION_NEXT, intent, 0);
                return pendingIntent;
            case ACTION_PREV:
                intent = new Intent("com.garrorel.pcradip.ACTION_PLAY_PREV_STREAM");
                intent.setComponent(serviceName);
                pendingIntent = PendingIntent.getService(service, ACTION_PREV, intent, 0);
                return pendingIntent;
            case ACTION_STOP:
                intent = new Intent("com.garrorel.pcradip.ACTION_STOP_PLAYBACK");
                intent.setComponent(serviceName);
                pendingIntent = PendingIntent.getService(service, ACTION_STOP, intent, 0);
                return pendingIntent;
            default:
                break;
        }
        return null;
    }

    private void showSystemMessage() {
        // Always uses the basic notification from getDefaultNotification.
        service.startForeground(RADIO_NOTIFICATION_ID, getDefaultNotification());
    }

    /**
     * Renews foreground state with the last full notification. If there is none, or
     * startForeground throws, the basic notification is used instead.
     */
    void checkForeground() {
        if (notification != null) {
            try {
                service.startForeground(RADIO_NOTIFICATION_ID, notification);
            } catch (Throwable e) {
                showSystemMessage();
            }
        } else {
            showSystemMessage();
        }
    }

    public void killNotification() {
        // Passing true also removes the notification. Clearing the field makes later
        // updatePlayState calls return early and checkForeground fall back to the basic
        // notification.
        service.stopForeground(true);
        notification = null;
    }

    /**
     * replaceNotification true posts over the existing notification with notify, while false goes
     * through startForeground. On O and later mediaSession must be non-null because its token is
     * read.
     */
    public void showNotification(String stationName, String artist, String title, Bitmap stationIcon, MediaSessionCompat mediaSession, boolean isPlaying, boolean replaceNotification) {

        // Each call builds a new template, so no view state carries over from the previous
        // station.
        notificationTemplate = new RemoteViews(service.getPackageName(), R.layout.notification_template_base);
        initCollapsedLayout(notificationTemplate, stationName, artist, title, stationIcon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, PLAYBACK_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_launcher);

        builder.setContentIntent(getPendingIntent());
        builder.setContentTitle(stationName);
        builder.setContentText(artist + (TextUtils.isEmpty(title)?"":" - " + title));

        builder.setContent(notificationTemplate);
        initPlaybackActions(notificationTemplate, isPlaying);

        if (ApolloUtils.hasO()) {
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            if (ApolloUtils.hasLollipop()) {
                // The lockscreen preference, true by default, chooses public visibility, which
                // shows full content on the lock screen, or private visibility, which hides it.
                if (Prefs.getPrefs(service).getBoolean("pref_enable_lockscreen_controls", true)) {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                } else {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                }
            }
            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            // The indices refer to the actions added below, in order: 0 close, 1 prev, 2 play or
            // pause, 3 next. The compact view therefore shows prev, play/pause and next.
            mediaStyle.setShowActionsInCompactView(1, 2, 3);
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(retrievePlaybackActions(ACTION_STOP));
            builder.setStyle(mediaStyle);

            if (stationIcon != null) {
                builder.setLargeIcon(stationIcon);
            } else {
                // Without a station icon, the launcher icon is decoded as the large icon.
                builder.setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher));
            }
            builder.addAction(R.drawable.ic_stat_close, "close", retrievePlaybackActions(ACTION_STOP));
            builder.addAction(R.drawable.ic_stat_prev, "prev", retrievePlaybackActions(ACTION_PREV));

            if (isPlaying) {
                // This must stay the third action, index 2, because updatePlayState replaces
                // actions[2] by position.
                builder.addAction(R.drawable.ic_stat_pause1, "pause", retrievePlaybackActions(ACTION_PAUSE));
            } else {
                builder.addAction(R.drawable.ic_stat_play_arrow1, "play", retrievePlaybackActions(ACTION_PLAY));
            }

            builder.addAction(R.drawable.ic_stat_next, "next", retrievePlaybackActions(ACTION_NEXT));

            notification = builder.build();

        } else if (ApolloUtils.hasJellyBean()) {
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            if (ApolloUtils.hasLollipop()) {
                if (Prefs.getPrefs(service).getBoolean("pref_enable_lockscreen_controls", true)) {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                } else {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                }
            }
            // A new expanded view is created and kept in the field for updatePlayState.
            expandedView = new RemoteViews(service.getPackageName(), R.layout.notification_template_expanded_base);
            builder.setCustomBigContentView(expandedView);

            notification = builder.build();
            initExpandedPlaybackActions(isPlaying);
            initExpandedLayout(stationName, artist, title, stationIcon);

        } else {
            // Below Jelly Bean only the custom content view and the text lines set above are used.
            notification = builder.build();
        }

        // Any Throwable while posting makes the basic notification go out by the same route,
        // notify or startForeground.
        try {
            if (replaceNotification) {
                notificationManager.notify(RADIO_NOTIFICATION_ID, notification);
            } else {
                service.startForeground(RADIO_NOTIFICATION_ID, notification);
            }
        } catch (Throwable e) {
            if (replaceNotification) {
                notificationManager.notify(RADIO_NOTIFICATION_ID, getDefaultNotification());
            } else {
                service.startForeground(RADIO_NOTIFICATION_ID, getDefaultNotification());
            }
        }

    }

    /**
     * Edits the stored notification in place and posts it again. It does nothing before the first
     * showNotification or after killNotification.
     */
    public void updatePlayState(boolean isPlaying) {
        if (notification == null || notificationManager == null) {
            return;
        }

        if (notificationTemplate != null){
            notificationTemplate.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.ic_stat_pause1 : R.drawable.ic_stat_play_arrow1);
            initPlaybackActions(notificationTemplate, isPlaying);
        }

        if (ApolloUtils.hasO()) {
            // The length check skips notifications built without the MediaStyle actions; index 2
            // is the play/pause slot set up in showNotification.
            if (notification.actions.length > 2) {
                notification.actions[2] = isPlaying
                        ? new Notification.Action(R.drawable.ic_stat_pause1, "pause", retrievePlaybackActions(ACTION_PAUSE))
                        : new Notification.Action(R.drawable.ic_stat_play_arrow1, "play", retrievePlaybackActions(ACTION_PLAY));
            }

        } else if (ApolloUtils.hasJellyBean()) {
            // expandedView exists only after the Jelly Bean branch of showNotification has run.
            if (expandedView != null) {
                expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.ic_stat_pause1 : R.drawable.ic_stat_play_arrow1);
                initExpandedPlaybackActions(isPlaying);
            }
        }

        try {
            // Posting again under the same id applies the edited views and action.
            notificationManager.notify(RADIO_NOTIFICATION_ID, notification);
        } catch (NullPointerException ignored) {
        }

    }


}
