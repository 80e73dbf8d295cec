/*
 * Shows dialogs from DialogUtils on a live Activity and checks their text and the listener
 * callbacks. A button press or cancel is delivered through the main looper. Each check therefore
 * idles the looper first, so the listener has run before its result is asserted. The rating prompt
 * must show the first time only, while the direct call must show it again each time.
 */
package com.privirio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state, so dialogs have a window to attach to;
        // a new activity is built before each test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void resourceDialogLeavesOutZeroIdsAndReportsWhichButtonWasPressed() {
        final List<Integer> pressed = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed.add(which);
            }
        };
        // Passing 0 as the message id must leave the message empty rather than fail a resource
        // lookup, as the "" check below shows.
        AlertDialog dialog = (AlertDialog) DialogUtils.showResourceDialog(activity, R.string.dialog_delete_title, 0,
                R.string.dialog_delete_ok, R.string.dialog_delete_cancel, listener);
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Delete the selected downloads?", shadow.getTitle().toString());
        assertEquals("", shadow.getMessage().toString());
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click only queues the listener call on the main looper; without idle(),
        // pressed would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(DialogInterface.BUTTON_NEGATIVE), pressed.get(0));
        // The dialog must be dismissed once a button has been handled.
        assertFalse(dialog.isShowing());

        // The String overload takes a null message, and its positive button reports
        // BUTTON_POSITIVE to the same listener.
        dialog = (AlertDialog) DialogUtils.showConfirmDialog(activity, "Delete?", null, "Delete", "Cancel", listener);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(DialogInterface.BUTTON_POSITIVE), pressed.get(1));
    }

    @Test
    public void loadingDialogShowsItsTextUntilCancelled() {
        final boolean[] cancelled = {false};
        Dialog dialog = DialogUtils.showLoadingDialog(activity, R.string.loading_parse,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelled[0] = true;
                    }
                });
        assertTrue(dialog.isShowing());
        // The loading dialog is an AlertDialog whose message is the given string resource, ending
        // in an ellipsis character.
        assertEquals("Looking for the video\u2026", shadowOf((AlertDialog) dialog).getMessage().toString());
        // cancel(), unlike dismiss(), fires the cancel listener, and that call too is delivered
        // through the looper.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void ratingPromptComesOnceByItselfAndRateOpensTheStorePage() {
        // The prompt shows on the first call, since nothing has yet recorded that it was shown.
        DialogUtils.showRatingDialogIfNeeded(activity);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rate starts an ACTION_VIEW intent for the market details URI built from the activity's
        // own package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        DialogUtils.showRatingDialogIfNeeded(activity);
        // The latest dialog is still the first one, so the second call showed nothing new.
        assertSame(first, ShadowDialog.getLatestDialog());
        // The "rate us" row asks again whenever it is tapped.
        DialogUtils.showRatingDialog(activity);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }
}
