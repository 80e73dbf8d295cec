/*
 * Turns an incoming push message into a system notification that opens MainActivity with the
 * message's url data. handleMessage filters out null messages, messages without data and the
 * "update" action. showNotification then picks the builder: on Android O and later it first
 * creates a channel described by the message, otherwise it uses the compat builder alone. The
 * message's hashCode serves as both the notification id and the PendingIntent request code.
 */
package com.privirio.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.base.log.Logger;

import com.google.firebase.messaging.RemoteMessage;
import com.privirio.activity.MainActivity;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;

import java.util.Map;

public class NotificationHelper {

    public static final String TAG = "FCMHelper";

    @TargetApi(26)
    private static Notification buildOreoNotification(Context context, RemoteMessage.Notification notif, Map<String, String> data) {
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel id comes from the message, the title doubles as the channel name, and
            // importance is always high.
            NotificationChannel channel = new NotificationChannel(notif.getChannelId(),
                    notif.getTitle(), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(String.valueOf(notif.getBody()));
            // Configure the notification channel.
            channel.enableLights(true);

            // Messages that do not ask for the default sound get a silent channel.
            if (!notif.getDefaultSound()) {
                try {
                    channel.setSound(null, null);
                } catch (Exception e) {
                    Logger.w(TAG, "buildAndroidONotification  setSound error : %s ", e.getMessage());
                }
            }
            channel.enableVibration(notif.getDefaultVibrateSettings());

            // When the id already exists, Android keeps that channel's earlier sound and vibration
            // settings.
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = buildCompatNotification(context, notif, data);
            builder.setChannelId(notif.getChannelId());
            return builder.build();
        } catch (Throwable e) {
            Logger.w(TAG, "buildAndroidONotification  error : %s ", e.getMessage());
            return buildCompatNotification(context, notif, data).build();
        }
    }


    private static NotificationCompat.Builder buildCompatNotification(Context context, RemoteMessage.Notification notif, Map<String, String> data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(notif.getBody());
        builder.setContentTitle(notif.getTitle());
        builder.setContentText(notif.getBody());
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_accent));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(createContentIntent(context, notif, data));
        builder.setShowWhen(true);
        // Defaults are OR-ed flags: sound plus granted vibration gives
        // DEFAULT_SOUND|DEFAULT_VIBRATE, 1|2 = 3.
        int defaults = 0;
        if (notif.getDefaultSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (notif.getDefaultVibrateSettings()) {
            // Vibration is added only when the app holds the VIBRATE permission.
            if (ContextCompat.checkSelfPermission(context, "android.permission.VIBRATE")
                    == PackageManager.PERMISSION_GRANTED) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // With no flags set, the builder's own defaults are left untouched.
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        return builder;
    }

    private static PendingIntent createContentIntent(Context context, RemoteMessage.Notification notif, Map<String, String> data) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // When the data has no "url" key, the extra is null.
        notifyIntent.putExtra("url", data.get("url"));
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing
        // MainActivity to the top instead of stacking another.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT lets a later message with the same request code replace the earlier
        // intent's extras.
        return PendingIntent.getActivity(context, notif.hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showNotification(Context context, RemoteMessage.Notification notif, Map<String, String> data) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // O is API 26, where notifications need a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.notify(notif.hashCode(), buildOreoNotification(context, notif, data));
            } else {
                mNotificationManager.notify(notif.hashCode(), buildCompatNotification(context, notif, data).build());
            }
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    public static void handleMessage(Context context, RemoteMessage remoteMessage) {
        Logger.v(TAG, "parseMessage");
        if (remoteMessage == null) {
            Logger.i(TAG, "parseMessage is null");
            return;
        }

        Map<String, String> data = remoteMessage.getData();
        // Messages that carry only a notification payload and no data stop here.
        if (data.isEmpty()) {
            Logger.d(TAG, "remote message isEmpty");
            return;
        }

        String action = data.get("action");
        // "update" shows nothing; any other action, or none, goes on to display.
        if (action != null) switch (action) {
            case "update":
                return;
            case "open_app":
                Logger.d(TAG, "open app");
                break;
        }
        showNotification(context, remoteMessage.getNotification(), data);
    }
}
