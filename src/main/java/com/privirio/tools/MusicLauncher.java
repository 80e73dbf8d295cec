package com.privirio.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Opens other apps: a promoted app when it is installed, else its store page; also colours part
 * of a label.
 */
public class MusicLauncher {

    /**
     * Starts the app with this package if it is installed, otherwise opens its store page.
     */
    public static void launch(Context context, String pkg) {
        // Null when no app with this package is installed, or when it has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            openPackage(context, pkg);
            return;
        }
        // Needed when context is not an Activity, since such a context cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the store page of a package: the store app when there is one, else the web page.
     */
    public static void openPackage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Set here so that it also applies to the web fallback, which reuses this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the data changes; the action and flags stay, so a browser can handle the https
            // page.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing can show the page.
            }
        }
    }

    /**
     * The text with the characters from start to end drawn in the given colour.
     */
    public static CharSequence colorText(String text, int start, int end, int argb) {
        SpannableString spannable = new SpannableString(text);
        // Offsets are in characters with end exclusive: 0 and 3 colour the first three characters.
        // Out-of-range values throw IndexOutOfBoundsException.
        spannable.setSpan(new ForegroundColorSpan(argb), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
