/*
 * Checks how TIKFirebaseMessagingService turns an incoming push into a notification. A message
 * intent carrying notification title and body keys plus a "url" data extra is run through the
 * service's create and startCommand. The notifications the shadow NotificationManager received are
 * then read back. A message with no "action" must post one auto-cancelling notification whose tap
 * opens MainActivity with the same url. An "update" action must post nothing.
 */
package com.privirio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privirio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static Intent message(String action) {
        // The intent action is the one the messaging library's service dispatches on. The
        // "gcm.notification." keys form the notification payload, and the other extras arrive as
        // data.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("gcm.notification.title", "New today");
        intent.putExtra("gcm.notification.body", "A video worth saving");
        intent.putExtra("url", "https://www.tiktok.com/@someone/video/123");
        // Passing null leaves the "action" key out entirely, which is the plain-message case,
        // rather than storing an empty value.
        if (action != null) {
            intent.putExtra("action", action);
        }
        return intent;
    }

    private static List<Notification> deliver(Intent intent) {
        // startCommand(0, 1) hands the intent to the service with no flags and start id 1, which
        // is when the message gets handled.
        Robolectric.buildService(TIKFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageWithoutActionPostsANotificationOpeningMainWithItsUrl() {
        List<Notification> posted = deliver(message(null));
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New today", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A video worth saving", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent is the Intent wrapped inside the PendingIntent, so its target class and
        // extras can be inspected without firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://www.tiktok.com/@someone/video/123", opens.getStringExtra("url"));
    }

    @Test
    public void updateMessagePostsNothing() {
        // The same payload with action "update" must produce no notification at all.
        assertEquals(0, deliver(message("update")).size());
    }
}
