/*
 * Checks when UpdateManager opens the update dialog. Each check stores an "update_info" JSON
 * string in preferences and calls startUpgrade(1) on the singleton. It then runs the main looper
 * and takes the next activity the application started. A version code above the installed one must
 * open UpdateDialogActivity with the parsed VersionInfo. Lower codes must open nothing.
 */
package com.privirio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privirio.tools.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** Stores update_info with this version code and checks as the user would (action 1). */
    private static Intent check(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "update_info",
                "{\"versionCode\":" + versionCode + ",\"prompt\":\"Faster downloads\",\"upgradeType\":1}");
        UpdateManager.getInstance().startUpgrade(1);
        // Idling runs whatever the manager posted to the main looper, so any activity start has
        // happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which the second test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() {
        Intent dialog = check(2011051957);
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The VersionInfo in the extra carries the fields parsed from the stored JSON, so
        // versionCode and upgradeType match what was written.
        VersionInfo info = (VersionInfo) dialog.getSerializableExtra("extra_data");
        assertEquals(2011051957, info.versionCode);
        assertEquals(1, info.upgradeType);
    }

    @Test
    public void sameOrOlderVersionOpensNothing() {
        // One below the code that opens the dialog, and a lower one, must both start nothing.
        assertNull(check(2011051956));
        assertNull(check(2011051000));
    }
}
