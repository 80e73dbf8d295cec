/*
 * Robolectric tests of the main screen. They check that the two tabs and the pager stay in step,
 * and that the Me tab shows the download count and opens other screens. They also check that a
 * shared text link lands in the link box, that the badge follows a live download served slowly by
 * a MockWebServer, and that remote config values reach preferences and the Me tab. Each activity
 * is built through start, which drains the main looper first. waitFor polls with real sleeps for
 * work done off the main thread.
 */
package com.privirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briteria.wink.WinkClient;
import com.briteria.wink.WinkManager;
import com.karumi.dexter.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.PrefUtils;
import com.privirio.tools.VideoSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import site.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Drains the main looper after setup so that tasks posted while the activity was created and
     * resumed have run before any assertion. A null intent gives a plain launch.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text view under root showing this text, or null. */
    private static TextView findText(View root, String text) {
        // The whole text must match exactly, not a substring, and the first match in depth-first
        // child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean onScreen(View view) {
        // isShown needs the view and every ancestor to be visible. getGlobalVisibleRect also
        // returns false when no part of the view is visible, so a view on a page the pager has
        // moved away from does not count.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 1500 rounds, each a 10 ms real sleep plus 20 ms of looper time: about 15 s
        // of wall clock and 30 s of simulated time. Sleeping lets other threads move on, and
        // idling delivers what they posted to the main thread. The final assert turns a timeout
        // into a failure.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    @Test
    public void startShowsBothTabsTheLinkBoxAndTheParseButton() {
        MainActivity activity = start(null);
        View tabs = activity.findViewById(R.id.magic_indicator);
        assertTrue(onScreen(findText(tabs, "Download")));
        assertTrue(onScreen(findText(tabs, "Me")));
        assertTrue(onScreen(activity.findViewById(R.id.input_url)));
        assertTrue(onScreen(activity.findViewById(R.id.button_parse)));
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = start(null);
        View tabs = activity.findViewById(R.id.magic_indicator);
        ViewPager pager = activity.findViewById(R.id.vp_container);
        TextView download = findText(tabs, "Download");
        TextView me = findText(tabs, "Me");
        int selected = activity.getColor(R.color.tab_text_selected);
        int normal = activity.getColor(R.color.tab_text_normal);

        // Clicking a tab label must move the pager, here to index 1.
        me.performClick();
        assertEquals(1, pager.getCurrentItem());

        // This is the other direction: a page change made on the pager must recolour the labels.
        // Passing false switches the page at once, with no scroll animation left pending.
        pager.setCurrentItem(0, false);
        assertEquals(selected, download.getCurrentTextColor());
        assertEquals(normal, me.getCurrentTextColor());
        pager.setCurrentItem(1, false);
        assertEquals(selected, me.getCurrentTextColor());
        // The settings row lives on page 1, so it only counts as on screen once that page is
        // current.
        assertTrue(onScreen(activity.findViewById(R.id.layout_settings)));
    }

    @Test
    public void pagerKeepsBothPagesWhenItsAdapterIsSetAgain() {
        ViewPager pager = start(null).findViewById(R.id.vp_container);
        PagerAdapter adapter = pager.getAdapter();
        // Removing and setting the adapter again makes the pager rebuild its pages, and the
        // adapter must still report both of them afterwards.
        pager.setAdapter(null);
        pager.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void meTabCountsFinishedDownloadsAndOpensDownloadsAndSettings() {
        MainActivity activity = start(null);
        ((ViewPager) activity.findViewById(R.id.vp_container)).setCurrentItem(1, false);
        // With no finished downloads the count shows the literal "0", not an empty or hidden
        // field.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_download_num)).getText().toString());
        activity.findViewById(R.id.layout_download).performClick();
        // getNextStartedActivity removes the intent it returns, so the check below sees only the
        // intent queued by the settings click.
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_settings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedLinkGoesToTheLinkBox() throws Exception {
        VideoSite site = VideoSite.start(0);
        // The local site is installed as HTTP proxy for this test and stopped in finally, even
        // when an assertion fails.
        site.useAsHttpProxy();
        try {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Look at this http://vm.tiktok.com/ZSmissing/");
            MainActivity activity = start(share);
            // Only the URL is kept from the shared text. The words before it are dropped.
            assertEquals("http://vm.tiktok.com/ZSmissing/",
                    ((TextView) activity.findViewById(R.id.input_url)).getText().toString());
        } finally {
            site.stop();
        }
    }

    @Test
    public void badgeCountsActiveDownloads() throws Exception {
        MockWebServer server = new MockWebServer();
        // 64 KiB of zeros throttled to 1 KiB per second takes about 64 s to send, so the download
        // stays active while the badge is checked.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .throttleBody(1024, 1, TimeUnit.SECONDS));
        server.start();
        try {
            final MainActivity activity = start(null);
            final TextView badge = activity.findViewById(R.id.tv_download_count);
            // With nothing downloading, the badge is hidden rather than showing zero.
            assertEquals(View.GONE, badge.getVisibility());

            Video video = new Video(VideoSource.tiktok);
            video.vid = "badge";
            video.title = "Slow clip";
            MediaResource media = new MediaResource(video, "video/mp4", server.url("/slow.mp4").toString());
            assertEquals(0, WinkClient.get().download(media));
            // The badge is updated from download progress reported off the main thread, so it is
            // polled instead of checked once.
            waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        } finally {
            // A new start stops this engine and waits for its thread: none of its news reaches the next test.
            WinkManager.init(RuntimeEnvironment.getApplication());
            server.shutdown();
        }
    }

    @Test
    public void remoteConfigValuesReachPreferencesAndTheMeTab() throws Exception {
        // The config file is handed over through a system property, which is cleared in finally so
        // later tests start without it.
        File config = folder.newFile("remote.properties");
        String ada = "{\"url\":\"http://127.0.0.1/\",\"t\":\"Video editor\",\"d\":\"Cut your clips\"}";
        // Two keys are written: a boolean flag and a JSON string. They must come back under the
        // preference names ad_music_enable and ad_a, with the JSON stored verbatim.
        Files.write(config.toPath(), ("FIREBASE_AD_MUSIC_ENABLE=true\nFIREBASE_ADA=" + ada + "\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", config.getPath());
        try {
            MainActivity activity = start(null);
            assertTrue(PrefUtils.get(RuntimeEnvironment.getApplication(), "ad_music_enable", false));
            assertEquals(ada, PrefUtils.getString(RuntimeEnvironment.getApplication(), "ad_a", ""));
            // The flag already shows the music row on this first start.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download_music).getVisibility());

            // The house ad is built when the Me tab is made, so the next start shows it.
            MainActivity next = start(null);
            // The title shown is the t field of the stored JSON.
            assertEquals("Video editor", ((TextView) next.findViewById(R.id.ad_title)).getText().toString());
        } finally {
            System.clearProperty("remoteconfig.file");
        }
    }
}
