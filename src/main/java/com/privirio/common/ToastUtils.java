/*
 * Shows a toast from any thread. Calls made off the main thread are reposted to a main-looper
 * Handler and run again there, where the toast is made. Both methods ignore a null context, and
 * the resource variant resolves its text on the calling thread through the application context.
 */
package com.privirio.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId, boolean longduration) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        final CharSequence text = appContext.getResources().getText(resId);
        showText(appContext, text, longduration);
    }

    public static void showText(final Context context, final CharSequence text, final boolean longduration) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, longduration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showText(context, text, longduration);
                }
            });
        }
    }
}
