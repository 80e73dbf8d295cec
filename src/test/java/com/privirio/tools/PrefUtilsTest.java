/*
 * Checks PrefUtils on the test application's shared preferences. Keys that were never written
 * return the default passed in, including a null default. Values written through the typed putters
 * or the generic put must read back through the generic get, with the result typed like the
 * default. A later generic put must overwrite a typed one.
 */
package com.privirio.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void missingKeysGiveTheDefaultAndAValueReadsBackThroughEitherForm() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, PrefUtils.getInt(context, "mode", 0));
        assertEquals("", PrefUtils.get(context, "download_path", ""));
        assertEquals(Boolean.TRUE, PrefUtils.get(context, "wifi_status", Boolean.TRUE));
        // A null default comes back as null for a missing string key.
        assertEquals(null, PrefUtils.getString(context, "zip_cache_hash", null));

        // The download-path screen writes with putInt/putString, the file mapper reads with get.
        PrefUtils.putInt(context, "mode", 1);
        PrefUtils.putString(context, "download_path", "/sdcard/videos");
        PrefUtils.put(context, "wifi_status", false);
        PrefUtils.putBoolean(context, "ad_music_enable", true);
        // A value written by putInt comes back through get as an Integer, because the default
        // passed in is an int.
        assertEquals(Integer.valueOf(1), PrefUtils.get(context, "mode", 0));
        assertEquals("/sdcard/videos", PrefUtils.get(context, "download_path", ""));
        assertEquals(Boolean.FALSE, PrefUtils.get(context, "wifi_status", Boolean.TRUE));
        assertEquals(Boolean.TRUE, PrefUtils.get(context, "ad_music_enable", false));

        // The generic put with an int replaces the earlier value, so getInt returns the stored 0
        // and not its default 1.
        PrefUtils.put(context, "mode", 0);
        assertEquals(0, PrefUtils.getInt(context, "mode", 1));
    }
}
