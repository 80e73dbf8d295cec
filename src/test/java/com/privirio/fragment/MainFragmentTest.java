/*
 * Each test starts a VideoSite on a free port as the HTTP proxy with one video registered, and
 * adds a MainFragment to a plain AppCompatActivity. submit() types a link and presses the parse
 * button. Results from worker threads are awaited with waitFor(), which alternates real sleeps
 * with main-looper time. The tests then inspect popups, toasts, started intents, preferences and
 * the download folder, and tearDown restarts the download engine before stopping the site.
 */
package com.privirio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.wink.WinkManager;
import com.briteria.wink.util.ListUtils;
import com.privirio.R;
import com.privirio.activity.VideoGuideActivity;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.PrefUtils;
import com.privirio.wink.DownloadFileMapper;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import site.VideoSite;

/**
 * The main screen's jobs, with the replacement video site serving the links.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * The array is 150 KiB, 153600 bytes, and setUp fills it with (byte) (i * 31), so index 9
     * holds 279 - 256 = 23. The pattern lets a downloaded file be compared byte for byte.
     */
    private static final byte[] MEDIA = new byte[150 * 1024];

    private VideoSite site;
    private AppCompatActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < MEDIA.length; i++) {
            MEDIA[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port.
        site = VideoSite.start(0);
        site.useAsHttpProxy();
        // The id ZScat matches the path of the links the tests submit. The path nothing is never
        // added, which gives the page without a video.
        site.addVideo("ZScat", "Cat on a skateboard", "cats", 15, MEDIA);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainFragment fragment = new MainFragment();
        // commitNow runs the transaction at once, so the fragment's view exists for getView() on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
    }

    @After
    public void tearDown() {
        // A new start stops this engine and waits for its thread: none of its news reaches the next test.
        WinkManager.init(RuntimeEnvironment.getApplication());
        site.stop();
    }

    /**
     * Setting the text and clicking happen synchronously; parse results that need the network come
     * later and are awaited with waitFor().
     */
    private void submit(String text) {
        ((EditText) root.findViewById(R.id.input_url)).setText(text);
        root.findViewById(R.id.button_parse).performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 1500 rounds, each sleeping 10 ms of real time and advancing the main looper
        // 20 ms, so it gives up after about 15 real and 30 simulated seconds. The last assertTrue
        // fails the test if the condition never held.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    private static PopupWindow popup() {
        // Returns the latest popup of the whole application, so it may be one opened earlier in
        // the same test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tiktokLinkShowsTitleAndOpensPopupWithSizes() throws Exception {
        submit("http://vm.tiktok.com/ZScat/");
        // The popup opens only once parsing has finished, so this waits for it.
        waitFor(() -> popup() != null && popup().isShowing());

        TextView title = root.findViewById(R.id.tv_player_title);
        assertEquals("Cat on a skateboard", title.getText().toString());
        final View content = popup().getContentView();
        assertEquals("Cat on a skateboard", ((TextView) content.findViewById(R.id.video_title)).getText().toString());
        assertEquals("TikTok", ((TextView) content.findViewById(R.id.video_source)).getText().toString());
        final RecyclerView list = content.findViewById(R.id.list_view);
        // The row appears before its size text is filled in, so the wait needs both exactly one
        // row and a non-empty size.
        waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_size)).getText().length() > 0);
        View row = list.getChildAt(0);
        assertEquals("720x1280 MP4", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The expected size comes from the same formatter applied to 153600 bytes.
        assertEquals(ListUtils.formatSize(MEDIA.length), ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
    }

    /** Submits the link and picks the first resource in the popup once its size is known. */
    private void pickFirstResource() throws Exception {
        submit("http://vm.tiktok.com/ZScat/");
        waitFor(() -> popup() != null && popup().isShowing());
        final RecyclerView list = popup().getContentView().findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_size)).getText().length() > 0);
        // The row is selected before confirming, so the confirm button acts on that resource.
        list.getChildAt(0).performClick();
        popup().getContentView().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void confirmingDownloadsTheServedBytesIntoTheDownloadFolder() throws Exception {
        // Storage permission and a connected Wi-Fi network are set up before the download is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        pickFirstResource();
        final String started = activity.getString(R.string.__download_started);
        waitFor(() -> started.equals(ShadowToast.getTextOfLatestToast()));
        // The parent of the download directory is listed, and it must hold exactly one file, equal
        // to MEDIA.
        final File dir = DownloadFileMapper.getDownloadDir(activity).getParentFile();
        waitFor(() -> {
            File[] files = dir.listFiles();
            // The wait also lasts until the task manager lists the download as finished.
            return files != null && files.length == 1 && Arrays.equals(MEDIA, Files.readAllBytes(files[0].toPath()))
                    && DownloadTaskManager.getInstance().getFinishedMediaList().size() == 1;
        });
        // a started download (code 0) is not counted towards the rating dialog
        assertEquals(0, PrefUtils.getInt(activity, "download_count", 0));

        // the same video again: the engine has it already (a positive code), which counts
        pickFirstResource();
        final String done = activity.getString(R.string.__download_exception);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The second pick raises the count from 0 to 1.
        assertEquals(1, PrefUtils.getInt(activity, "download_count", 0));
    }

    @Test
    public void unsupportedLinkShowsUrlError() throws Exception {
        submit("https://example.com/x");
        // One idle() suffices here, unlike the parsed links, which need waitFor().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardTextThatIsNoLinkStaysOutOfTheEventLog() {
        ((ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "my password 1234"));
        // The events are cleared so the checks below see only what this resume logs.
        MobclickAgent.events.clear();
        // Calls onResume directly to repeat the fragment's resume work now that the clip is set.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobclickAgent.events.toString().contains("main_start"));
        // The clipboard text must not appear anywhere in the logged events.
        assertFalse(MobclickAgent.events.toString().contains("password"));
    }

    @Test
    public void emptyInputSubmitsNothing() {
        // Input of only spaces counts as empty, so neither a dialog nor a toast follows.
        submit("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pageWithoutVideoShowsParseFailed() throws Exception {
        submit("http://vm.tiktok.com/nothing/");
        final String failed = activity.getString(R.string.toast_parse_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No popup was opened at all in this test.
        assertNull(popup());
    }

    @Test
    public void tiktokButtonStartsTheFirstInstalledPackage() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (String pkg : new String[]{"com.zhiliaoapp.musically", "com.ss.android.ugc.aweme"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            // Both packages get a launcher activity, so the assertion below shows which one the
            // button starts when both are installed: the first in the list.
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        root.findViewById(R.id.open_tiktok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.zhiliaoapp.musically", started.getComponent().getPackageName());
    }

    @Test
    public void helpLinkOpensVideoGuide() {
        root.findViewById(R.id.button_help).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGuideActivity.class.getName(), started.getComponent().getClassName());
    }
}
