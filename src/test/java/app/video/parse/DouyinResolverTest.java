/*
 * Checks that DouyinResolver, run through FlowManager, turns a short link into a Video built from
 * a locally served page, and that a page without data ends the flow with no result. It also checks
 * that VideoFetchHelper still reports an error for a load started from inside its own error
 * callback. A shadow WebView records the instance that receives a client, and resolve waits for it
 * on the main looper and fires the load callbacks by hand. The tests then call the registered
 * JavaScript interface directly. The Stage callback writes into video and done, which
 * awaitCallback polls.
 */
package app.video.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.VideoFetchHelper;
import app.douyin.DouyinJsBridge;
import app.flow.FlowManager;
import app.flow.Stage;

import com.privirio.bean.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import site.VideoSite;

/**
 * The Douyin path: the link goes into VideoFetchHelper's WebView, douyin.js is injected, and the
 * data it hands to the bridge becomes a Video. Robolectric's WebView runs no script, so the test
 * plays the page's part: it reports the page loaded and calls the bridge with what douyin.js
 * reads from the served page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DouyinResolverTest.ShadowRecordingWebView.class)
public class DouyinResolverTest {
    /**
     * The last path segment matches the id given to addVideo in setUp, so the page for this link
     * carries that video's data.
     */
    private static final String LINK = "http://v.douyin.com/ZSdog/";

    private VideoSite site;
    private Video video;
    private boolean done;

    /** Records the WebView that VideoFetchHelper sets up. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * Static because the shadow instance belongs to each view. It is reset in setUp so that a
         * view from an earlier test is never picked up.
         */
        static WebView last;

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // Only a non-null client counts, so clearing a client does not replace the recorded
            // view.
            if (client != null) {
                last = (WebView) realView;
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowRecordingWebView.last = null;
        site = VideoSite.start(0);
        site.useAsHttpProxy();
        // The id matches the last segment of LINK. The title and the 75-second duration are what
        // the first test expects back.
        site.addVideo("ZSdog", "Dog surfing", "dogs", 75, new byte[]{1, 2, 3, 4});
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Builds an activity for the resolver and starts the flow. It then waits until a client is
     * set, checks the URL the view loaded, reports the resource load and the page finish, and
     * checks which call is loaded next. It returns the view so tests can reach its interface.
     */
    private WebView resolve(String link) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowManager.getInstance().finish(new DouyinResolver(activity), new DouyinResolver.DouyinUrlTask(link),
                new Stage.Callback<DouyinResolver.DouyinVideoResult>() {
                    @Override
                    public void onDone() {
                        done = true;
                    }

                    @Override
                    public void onResult(DouyinResolver.DouyinVideoResult result) {
                        video = result.getVideo();
                    }
                });
        // Polls at most 200 times, 10 ms apart, about two seconds. Each pass idles the main looper
        // so that work the flow posts there runs. If nothing appears, view stays null and the next
        // line fails.
        for (int i = 0; i < 200 && ShadowRecordingWebView.last == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView view = ShadowRecordingWebView.last;
        assertEquals(link, view.getUrl());
        // the page loads and finishes, as the WebView reports it
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric never fires these, so the client is called as a real page load would call
        // it: resource first, then finish.
        client.onLoadResource(view, link);
        client.onPageFinished(view, link);
        shadowOf(Looper.getMainLooper()).idle();
        // The resolver answers the finished page by loading this javascript URL, which the shadow
        // keeps as the last loaded URL.
        assertEquals("javascript: probe_video();", shadowOf(view).getLastLoadedUrl());
        return view;
    }

    /** What douyin.js hands over: the text of the page's "video-data" element, if any. */
    private static String pageData(String link) throws Exception {
        // Fetches the page over HTTP and returns the first match's group: the text after the
        // video-data tag up to the nearest closing script tag, since the match is non-greedy. It
        // returns null when the page has no such element.
        try (InputStream in = new URL(link).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("id=\"video-data\"[^>]*>(.*?)</script>").matcher(html);
            return m.find() ? m.group(1) : null;
        }
    }

    private void awaitCallback() throws InterruptedException {
        // Returns when a result arrives, when the flow reports done, or after about two seconds. A
        // timeout then shows up as a failed assertion.
        for (int i = 0; i < 200 && video == null && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dataFromTheScriptBecomesAVideoWithResources() throws Exception {
        WebView view = resolve(LINK);
        // The bridge is taken from the shadow under the name the resolver registers, because no
        // script can call it.
        DouyinJsBridge bridge = (DouyinJsBridge) shadowOf(view).getJavascriptInterface("douyin_handler");
        bridge.probeVideo(LINK, pageData(LINK));
        awaitCallback();

        assertNotNull(video);
        assertEquals("Dog surfing", video.title);
        assertEquals(75, video.durationSeconds);
        assertTrue(video.thumbnailUrl.startsWith("http://v.douyin.com/cover/"));
        assertEquals(1, video.resources.size());
        assertEquals("mp4", video.resources.get(0).ext);
        // The resource URL is built from the video's own vid, so this holds whatever vid the
        // bridge assigned.
        assertEquals("http://v.douyin.com/media/" + video.vid + ".mp4", video.resources.get(0).url);
    }

    @Test
    public void aPageWithoutVideoEndsWithNoResult() throws Exception {
        // No video is added under this id, so its page has no video-data element.
        String link = "http://v.douyin.com/gone/";
        WebView view = resolve(link);
        assertNull(pageData(link));
        DouyinJsBridge bridge = (DouyinJsBridge) shadowOf(view).getJavascriptInterface("douyin_handler");
        // Reports failure the way the script does when it finds no data on the page.
        bridge.probeVideoFail(link);
        awaitCallback();

        // The flow still completes, without calling onResult.
        assertTrue(done);
        assertNull(video);
    }

    /** The last WebView's page fails to load. */
    private static void loadFails(String link) {
        // Idles first so that any pending setup of a new WebView has run, then reports error code
        // -2 on the most recently recorded view.
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = ShadowRecordingWebView.last;
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "unreachable", link);
    }

    @Test
    public void aLoadStartedFromTheCallbackStillReports() {
        // Only the inner callback records codes, so the list shows what the load started from the
        // outer callback reports.
        final List<Integer> errors = new ArrayList<>();
        final VideoFetchHelper helper = new VideoFetchHelper(RuntimeEnvironment.getApplication());
        helper.load(LINK, new VideoFetchHelper.FetchCallback() {
            @Override
            public void onSuccess(String resultUrl) {
            }

            @Override
            public void onError(int errCode) {
                helper.load(LINK, new VideoFetchHelper.FetchCallback() {
                    @Override
                    public void onSuccess(String resultUrl) {
                    }

                    @Override
                    public void onError(int errCode) {
                        errors.add(errCode);
                    }
                });
            }
        });
        // The first failure goes to the outer callback, which starts a second load. The second
        // failure must reach the inner callback.
        loadFails(LINK);
        loadFails(LINK);
        // Exactly one error is recorded, with code -1, although the WebView reported -2.
        assertEquals("[-1]", errors.toString());
    }
}
