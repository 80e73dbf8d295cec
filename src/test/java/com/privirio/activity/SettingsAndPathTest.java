/*
 * Robolectric tests of the settings screen and the download-folder screen. The preference pair
 * "mode" (an int) and "download_path" (a string) decide where new downloads go: mode 0 is the
 * app's default folder and mode 1 is the public Downloads folder. The tests drive switches, rows
 * and a permission result. They check both the screen and the parent folder of the file
 * DownloadFileMapper would create. setUp mounts external storage before either folder is computed.
 */
package com.privirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.privirio.tools.PrefUtils;
import com.privirio.view.SwitchButton;
import com.privirio.wink.DownloadFileMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import tv.danmaku.ijk.media.player.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPathTest {

    private Application app;
    /**
     * The folder for mode 0 and the folder for mode 1, both computed once per test after storage
     * is mounted.
     */
    private File appFolder;
    private File downloadsFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before either folder is read, so both are worked out with external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appFolder = DownloadFileMapper.getDefaultDir(app);
        downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Where the engine puts a new download's file. */
    private File newDownloadFolder() {
        // The file name does not matter; only its parent folder is compared, and that folder
        // follows the current mode.
        return DownloadFileMapper.getDownloadFile(app, "video.mp4").getParentFile();
    }

    @Test
    public void settingsShowsTheFolderAndVersionAndOpensItsRows() {
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertEquals("Settings", text(settings, R.id.tv_title));
        assertEquals(View.GONE, settings.findViewById(R.id.icon_hide).getVisibility());
        // With no saved mode, the shown path is the app's default folder.
        assertEquals(appFolder.getAbsolutePath(), text(settings, R.id.tv_path));
        assertEquals("Version 1.3.3.1105", text(settings, R.id.tv_version));

        settings.findViewById(R.id.tv_privacy).performClick();
        assertEquals(PrivacypolicyActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_notice).performClick();
        assertEquals(NoticeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ln_download_path).performClick();
        assertEquals(DownloadPathActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Back from the folder screen after choosing Downloads, the new folder shows.
        PrefUtils.putInt(app, "mode", 1);
        PrefUtils.putString(app, "download_path", downloadsFolder.getAbsolutePath());
        // Pausing and resuming runs onResume again, which must read the path from the preferences
        // once more; the value set before creation is no longer shown.
        controller.pause().resume();
        assertEquals(downloadsFolder.getAbsolutePath(), text(settings, R.id.tv_path));

        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void switchesAndRowsMoveNewDownloadsBetweenTheTwoFolders() {
        // Granting the permission up front means switching to Downloads takes effect at once,
        // instead of waiting for a permission answer as in the denied test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadPathActivity screen = Robolectric.buildActivity(DownloadPathActivity.class).setup().get();
        SwitchButton appSwitch = screen.findViewById(R.id.btn_switch_default);
        SwitchButton downloadsSwitch = screen.findViewById(R.id.btn_switch_download);
        assertEquals("Download folder", text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.dp_description_text).contains(app.getString(R.string.app_name)));
        assertEquals(downloadsFolder.getAbsolutePath(), text(screen, R.id.dp_download_path_text));
        // A fresh preference store starts in mode 0, with only the app-folder switch on.
        assertTrue(appSwitch.isChecked());
        assertFalse(downloadsSwitch.isChecked());

        // The two switches exclude each other: turning one on turns the other off and writes the
        // matching mode.
        downloadsSwitch.performClick();
        assertEquals(1, PrefUtils.getInt(app, "mode", 0));
        assertFalse(appSwitch.isChecked());
        assertEquals(downloadsFolder, newDownloadFolder());

        appSwitch.performClick();
        // The fallback is 1 here and 0 above, so each assert fails if the key was never written at
        // all.
        assertEquals(0, PrefUtils.getInt(app, "mode", 1));
        assertFalse(downloadsSwitch.isChecked());
        assertEquals(appFolder, newDownloadFolder());

        // Each row toggles between the folders too.
        screen.findViewById(R.id.dp_download_path).performClick();
        // Starting from mode 0, tapping the Downloads row selects mode 1 just as its switch does.
        assertTrue(downloadsSwitch.isChecked());
        assertEquals(downloadsFolder, newDownloadFolder());
        screen.findViewById(R.id.dp_cache_path).performClick();
        assertTrue(appSwitch.isChecked());
        assertEquals(appFolder, newDownloadFolder());
    }

    @Test
    public void deniedStoragePermissionReturnsToTheAppFolder() {
        // No permission is granted here, so tapping the Downloads switch only asks for it.
        DownloadPathActivity screen = Robolectric.buildActivity(DownloadPathActivity.class).setup().get();
        SwitchButton appSwitch = screen.findViewById(R.id.btn_switch_default);
        SwitchButton downloadsSwitch = screen.findViewById(R.id.btn_switch_download);

        downloadsSwitch.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // While the request is pending, the mode stays 0.
        assertEquals(0, PrefUtils.getInt(app, "mode", 0));

        // Reports a refusal using the request code the screen asked with, so the screen's result
        // handler recognises it as its own request.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, both switches and the stored mode go back to the app folder, and new
        // files follow.
        assertTrue(appSwitch.isChecked());
        assertFalse(downloadsSwitch.isChecked());
        assertEquals(0, PrefUtils.getInt(app, "mode", 1));
        assertEquals(appFolder, newDownloadFolder());
    }
}
