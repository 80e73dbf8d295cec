/*
 * Creates an empty file in the activity's external files directory and shares it through
 * BrowserUtils.shareFile, then unwraps the started intent. It expects a chooser whose inner
 * ACTION_SEND keeps the given type and carries a content URI from the package's fileprovider
 * authority.
 */
package com.privirio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserUtilsTest {

    @Test
    public void aSharedFileGoesOutAsAReadableContentUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getExternalFilesDir(null), "clip.mp4");
        // createNewFile returns false when the file already exists, so this checks that the shared
        // file was made by this test.
        assertTrue(file.createNewFile());

        BrowserUtils.shareFile(activity, file, "video/*");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // The read grant lets the chosen app open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
