/*
 * Reflects download-library callbacks in the system notification shade. Each download's
 * notification id comes from its key's hash, adjusted to be non-negative, so every callback
 * addresses the same notification for a key. The notification built for an in-progress download is
 * cached in notifications by key: progress updates rewrite only its percent text and repost it,
 * and the finish, remove and stop callbacks drop the entry. Every notification goes to one
 * low-importance channel and uses the notification_download layout.
 */
package com.privirio.wink;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.privirio.activity.DownloadActivity;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.DownloadNotificationHandler;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Resource;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadNotifier implements DownloadNotificationHandler {
    final Context context;
    NotificationManager notificationManager;
    /**
     * Holds the in-progress notifications keyed by resource key. onDownloadProgress adds entries,
     * and finish, remove and stop take them out. ConcurrentHashMap lets callers use it without
     * outside locking.
     */
    ConcurrentHashMap<String, Notification> notifications;
    Resources resources;

    public DownloadNotifier(Context context) {
        // Stores the application context rather than the one passed in, so this long-lived object
        // does not keep a shorter-lived context reachable.
        this.context = context.getApplicationContext();
        notifications = new ConcurrentHashMap<>(64);
        // createChannel also assigns notificationManager, which every callback uses, so this call
        // must come before any of them.
        createChannel();
        resources = this.context.getResources();
    }

    private void createChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builders in this class. Low
            // importance and vibration turned off keep download notices quiet on Android O and
            // later.
            NotificationChannel channel = new NotificationChannel("privirio_channel", "privirio", NotificationManager.IMPORTANCE_LOW);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDownloadFinished(Resource resource, int reason) {
        if (resource == null) {
            return;
        }
        // Example of the id rule: a key hash of -5 becomes -5 + 2147483647 = 2147483642.
        // onDownloadRemoved, onDownloadStopped and onDownloadProgress repeat the same adjustment
        // so they all hit the same notification.
        int notifiId = resource.getKey().hashCode();
        // The cached entry is dropped first, so any later progress for this key builds a fresh
        // notification.
        notifications.remove(resource.getKey());
        if (notifiId < 0) notifiId = notifiId + Integer.MAX_VALUE;
        // For a cancelled download the notification is only cancelled, and nothing new is posted.
        if (reason == ErrorCodes.CANCELED) {
            notificationManager.cancel(notifiId);
            return;
        }

        // INSUFFICIENT_SPACE also posts the shared summary notification before the per-download one.
        if (reason == ErrorCodes.INSUFFICIENT_SPACE) {
            // The summary uses a fixed id, so repeated calls replace one shared notification
            // instead of stacking new ones.
            showCompletedNotification();
        }

        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("key", resource.getKey());
        // Using the per-download id as the request code keeps each download's PendingIntent
        // separate. FLAG_UPDATE_CURRENT then refreshes only that download's key extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The ic_notification drawable is used above KitKat Watch, and the launcher icon on older
        // releases.
        int smallIcon = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
        String title = resource.getTitle();
        String subText = resources.getString(R.string.notify_finished);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.message, subText);
        contentView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        // The percent field is hidden because the download is over.
        contentView.setViewVisibility(R.id.percent, View.GONE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "privirio_channel");
        } else {
            builder = new Notification.Builder(context);
        }
        builder
                .setContentIntent(pendingIntent)
                .setContentTitle(title).setContentText(subText)
                .setSmallIcon(smallIcon)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(contentView);
        } else {
            builder.setContent(contentView);
        }
        Notification notification = builder.build();

        // The default sound is added. The flags are then replaced outright with auto-cancel,
        // dropping any flags the builder set, and the vibration pattern is a single zero.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{0};

        notificationManager.notify(notifiId, notification);
    }

    private void showCompletedNotification() {
        Intent intent = new Intent(context, DownloadActivity.class);
        // Request code 0 and no key extra: tapping opens DownloadActivity without pointing at a
        // particular download.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        int smallIcon = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
        String title = resources.getString(R.string.notify_completed_title);
        String subText = resources.getString(R.string.notify_completed_text);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.message, subText);
        contentView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        contentView.setViewVisibility(R.id.percent, View.GONE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "privirio_channel");
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(subText);
        builder.setSmallIcon(smallIcon);
        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(contentView);
        } else {
            builder.setContent(contentView);
        }
        Notification notification = builder.build();

        // Unlike the per-download finish notice, this summary has its sound cleared.
        notification.sound = null;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{0};

        notificationManager.notify(4660, notification);
    }

    @Override
    public void onDownloadRemoved(Resource resource) {
        // Cancels the notification using the same id rule as the other callbacks and forgets any
        // cached in-progress notification.
        int notifiId = resource.getKey().hashCode();
        if (notifiId < 0) notifiId = notifiId + Integer.MAX_VALUE;
        notificationManager.cancel(notifiId);
        notifications.remove(resource.getKey());
    }

    @Override
    public void onDownloadStopped(Resource resource) {
        String key = resource.getKey();
        // Only a download that already showed progress gets a stopped notice. Removing the entry
        // means the next progress call builds a new notification.
        final Notification notification = notifications.remove(key);
        if (notification == null) {
            return;
        }
        String title = resource.getTitle();
        String subText = resources.getString(R.string.notify_stopped);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.message, subText);
        contentView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        contentView.setViewVisibility(R.id.percent, View.GONE);
        // The cached Notification is reused with a new view that shows the stopped text and hides
        // the percent.
        notification.contentView = contentView;

        int notifyId = resource.getKey().hashCode();
        if (notifyId < 0) notifyId = notifyId + Integer.MAX_VALUE;
        final int mNotifyId = notifyId;

        // The stopped notice is posted 2000 ms later on the main thread. The cache entry is
        // already gone, so a progress call in that window builds a new notification, and this
        // delayed post then replaces it under the same id.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.notify(mNotifyId, notification);
            }
        }, 2000);

    }

    @Override
    public void onDownloadProgress(Resource resource, int progress) {
        String key = resource.getKey();
        // The first call for a key builds and caches a notification. Later calls only change its
        // percent text and repost it.
        Notification notification = notifications.get(key);
        if (notification == null) {
            Intent intent = new Intent(context, DownloadActivity.class);
            intent.putExtra("key", key);
            // This request code is the raw key hash, without the non-negative adjustment used for
            // the notification id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int smallIcon = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
            String title = resource.getTitle();
            String subText = resources.getString(R.string.notify_downloading);

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.message, subText);
            // %d%% formats the number followed by a literal percent sign, so a progress of 42
            // shows as 42%.
            contentView.setTextViewText(R.id.percent, String.format(Locale.getDefault(), "%d%%", progress));
            contentView.setViewVisibility(R.id.percent, View.VISIBLE);
            contentView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "privirio_channel");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentIntent(pendingIntent).setContentTitle(title).setContentText(subText)
                    .setSmallIcon(smallIcon).setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(contentView);
            } else {
                builder.setContent(contentView);
            }
            // Progress updates are kept silent and without vibration, and the notification clears
            // itself when tapped.
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
            builder.setAutoCancel(true);
            notification = builder.build();

            notifications.put(key, notification);
        } else {
            String percent = String.format(Locale.getDefault(), "%d%%", progress);
            // Only the percent text on the cached view changes. The notify call below then
            // replaces the shown notification because the id is the same.
            notification.contentView.setTextViewText(R.id.percent, percent);
        }
        int notifyId = key.hashCode();
        if (notifyId < 0) notifyId = notifyId + Integer.MAX_VALUE;
        notificationManager.notify(notifyId, notification);
    }
}
