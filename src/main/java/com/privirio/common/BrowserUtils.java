package com.privirio.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands links, text and files to other apps: the browser, or the share sheet.
 */
public final class BrowserUtils {

    /**
     * Opens the link in a browser, through a chooser titled title when one is given; with no app
     * to open it nothing happens.
     */
    public static void openUrl(Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // With an empty title the intent goes straight to the system, which may use a default
            // app without asking.
            activity.startActivity(TextUtils.isEmpty(title) ? intent : Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // From a context that is not an activity, startActivity needs FLAG_ACTIVITY_NEW_TASK,
        // which is not set here.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the file through the app's FileProvider, granting the receiving app read access.
     */
    public static void shareFile(Context context, File file, String mimeType) {
        // The authority must match the provider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
