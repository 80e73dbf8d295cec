/*
 * Builds AlertDialog and ProgressDialog instances and shows them at once, returning each so the
 * caller can dismiss it. The resource variant turns ids into strings and hands them to the string
 * variant. The rating prompt records itself in PrefUtils before it shows, and its rate button
 * opens the store app or, failing that, the web store page through BrowserUtils.
 */
package com.privirio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.privirio.common.BrowserUtils;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;

/**
 * The app's common dialogs: confirmations, a loading dialog and the store-rating prompt.
 */
public final class DialogUtils {
    /**
     * Boolean key in PrefUtils, set to true as soon as the rating dialog is shown, whatever the
     * user then taps.
     */
    private static final String PREF_RATING_SHOWN = "rating_dialog_shown";

    /**
     * Title and message are left out when null; both buttons report to listener, which tells them
     * apart by which.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String positive,
            String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        // builder.show() both creates and displays the dialog and returns it.
        return builder.show();
    }

    /**
     * Same as showConfirmDialog with string resources; an id of 0 leaves that text out.
     */
    public static Dialog showResourceDialog(Context context, int titleId, int messageId, int positiveId,
            int negativeId, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, textOf(context, titleId), textOf(context, messageId),
                textOf(context, positiveId), textOf(context, negativeId), listener);
    }

    private static String textOf(Context context, int id) {
        // An id of 0 maps to null, which showConfirmDialog then skips for the title and the
        // message.
        return id == 0 ? null : context.getString(id);
    }

    /**
     * Shows an indeterminate spinner with a message; the dialog stays cancelable by default, so
     * listener runs if the user cancels it, for example with Back.
     */
    public static Dialog showLoadingDialog(Context context, int messageId, DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Asks for a store rating; "rate" opens this app's store page. Showing it is remembered, so
     * showRatingDialogIfNeeded asks only once.
     */
    public static Dialog showRatingDialog(final Activity activity) {
        // Marked before showing, so a prompt that is dismissed or ignored is never offered again
        // by showRatingDialogIfNeeded.
        PrefUtils.put(activity, PREF_RATING_SHOWN, true);
        return showResourceDialog(activity, R.string.rating_title, R.string.rating_message, R.string.rating_rate,
                R.string.rating_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the negative button just closes the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openStorePage(activity);
                        }
                    }
                });
    }

    public static void showRatingDialogIfNeeded(Activity activity) {
        // A missing key reads as false, so the first call shows the prompt.
        if (!PrefUtils.get(activity, PREF_RATING_SHOWN, false)) {
            showRatingDialog(activity);
        }
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // When no app handles the market: scheme, startActivity throws
            // ActivityNotFoundException and the https store page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            BrowserUtils.openUrl(activity, null, "https://play.google.com/store/apps/details?id=" + id);
        }
    }
}
