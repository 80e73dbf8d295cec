/*
 * Posts a spoken accessibility announcement for a view. On API 16 and up it uses the view's own
 * announceForAccessibility; on older releases it builds a notification-state event by hand and
 * sends it through AccessibilityManager.
 */
package com.privirio.lock.patternlocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

class AccessibilityAnnouncer {
    @TargetApi(16)
    public static void announceText(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 16) {

            view.announceForAccessibility(text);

        } else {
            Context context = view.getContext();
            AccessibilityManager manager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            // With accessibility off, no event is built or sent.
            if (!manager.isEnabled()) {
                return;
            }

            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setSource(view);
            event.setClassName(view.getClass().getName());
            event.setPackageName(context.getPackageName());
            event.setEnabled(view.isEnabled());
            // The announced text travels in the event's text list.
            event.getText().add(text);

            manager.sendAccessibilityEvent(event);
        }
    }
}
