/*
 * Shows a toast from a string resource and checks its text and long duration. It then calls
 * showText from a separate thread and checks that the toast appears only once the main looper
 * runs.
 */
package com.privirio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void resourceToastShowsItsTextAndToastsFromWorkersWaitForTheMainThread() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ToastUtils.showToast(context, R.string.media_file_not_found, true);
        assertEquals("The file was not found", ShadowToast.getTextOfLatestToast());
        // Passing true selects Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        ShadowToast.reset();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(context, "Cannot play back the file.", false);
            }
        });
        worker.start();
        // Joining first means showText has returned, so the null below shows the toast was queued
        // for the main thread rather than shown.
        worker.join();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot play back the file.", ShadowToast.getTextOfLatestToast());
    }
}
