// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage.
// A message is read from the extras of FCM's intent: "gcm.notification.*" keys make the
// notification part, keys outside "gcm."/"google." and FCM's own fields make the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its data payload and, if sent, its notification part.
 */
public class RemoteMessage {

    private static final String NOTIFICATION = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * The data payload.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("message_type")
                    && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * The notification part, or null when the message has none.
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION + "body");
        }

        public String getChannelId() {
            return bundle.getString(NOTIFICATION + "android_channel_id");
        }

        public boolean getDefaultSound() {
            return isSet(NOTIFICATION + "default_sound");
        }

        public boolean getDefaultVibrateSettings() {
            return isSet(NOTIFICATION + "default_vibrate_timings");
        }

        public String getTitle() {
            return bundle.getString(NOTIFICATION + "title");
        }

        private boolean isSet(String key) {
            String value = bundle.getString(key);
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
    }
}
