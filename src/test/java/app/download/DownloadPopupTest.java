/*
 * Drives DownloadPopup and ResourceListAdapter inside a Robolectric activity. video() builds a
 * video from links: a resource at the SIZED link comes with 1024 bytes, and every other link
 * starts at 0 and gets probed. noRanges() queues a whole-file reply on the mock server, so the
 * probe for that link yields no size. settle() gives probe results time to reach the main thread
 * before rows are bound. The tests cover the watch link, a popup shown a second time, a switch of
 * video, a probe that finishes late and a row that is reused.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.wink.util.ListUtils;
import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The download popup and its list of a video's resources; a resource without a size is probed,
 * and a host that serves no ranges leaves its row disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupTest {
    private static final String SIZED = "http://vm.tiktok.com/media/1.mp4";
    private AppCompatActivity activity;
    private MockWebServer server;
    private ResourceListAdapter adapter;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        server = new MockWebServer();
        server.start();
        adapter = new ResourceListAdapter(activity, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A video with these resource links; SIZED has its size, the others are probed. */
    private static Video video(String... urls) {
        Video video = new Video(VideoSource.tiktok);
        video.vid = "1";
        video.title = "Clip";
        video.watchLink = "http://vm.tiktok.com/clip/";
        for (String url : urls) {
            MediaResource resource = new MediaResource(video, "video/mp4", url);
            // Only resources left at 0 are probed. A SIZED resource never reaches the mock server.
            resource.sizeInBytes = SIZED.equals(url) ? 1024 : 0;
            video.addResource(resource);
        }
        return video;
    }

    /** A link whose host answers the probe with the whole file, so no size comes of it. */
    private String noRanges() {
        // Each call queues one response, and the server answers requests in the order they were
        // queued, so each probed link needs one call.
        server.enqueue(new MockResponse().setBody("whole file"));
        return server.url("/media/2.mp4").toString();
    }

    /**
     * The wait is fixed at 100 × 10 ms, about 1 s, while the main looper is idled each time. It
     * does not stop early.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ResourceViewHolder bind(ResourceViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private void pickFirst(DownloadPopup popup) {
        // Idling lets the list lay out its rows before child 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = popup.popupWindow.getContentView().findViewById(R.id.list_view);
        list.getChildAt(0).performClick();
    }

    @Test
    public void watchLinkOpensTheLinkItWasShownFor() {
        Video video = video(SIZED);
        DownloadPopup popup = new DownloadPopup(activity);
        popup.show(video);
        popup.popupWindow.getContentView().findViewById(R.id.watch_link).performClick();
        // getNextStartedActivity returns the intent the click started, so its data must be the
        // video's watch link.
        assertEquals(Uri.parse(video.watchLink), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aPopupShownAgainStartsWithNothingChosen() {
        final List<String> results = new ArrayList<>();
        DownloadPopup popup = new DownloadPopup(activity);
        popup.setListener(new DownloadPopup.DownloadPopupListener() {
            @Override
            public void onResult(int position, MediaResource resource) {
                results.add("result " + position);
            }

            @Override
            public void onDismissed() {
                results.add("dismissed");
            }
        });
        Video video = video(SIZED);
        popup.show(video);
        pickFirst(popup);
        // This first confirm adds "result 0".
        popup.confirmView.performClick();

        // The same video is shown again. This pick is never confirmed, so it must add no result.
        popup.show(video);
        pickFirst(popup);
        assertTrue(popup.confirmView.isEnabled());
        popup.dismiss();
        // Only the first confirm and the dismiss appear in the calls.
        assertEquals("[result 0, dismissed]", results.toString());
    }

    @Test
    public void anotherVideoLeavesTheFormerListAndChoiceBehind() {
        Video first = video(SIZED, SIZED);
        adapter.setVideo(first);
        adapter.setSelectedPosition(1);
        // The adapter switches to a second video while row 1 of the first is still selected.
        adapter.setVideo(video(SIZED));
        assertNull(adapter.getSelectedResource());
        // The former video's resource list still holds its two entries after the switch.
        assertEquals(2, first.resources.size());
    }

    @Test
    public void aProbeOfTheFormerVideoLeavesTheNewRowsAlone() throws Exception {
        // A probe starts for this video's link but is still pending when the next video replaces
        // it.
        adapter.setVideo(video(noRanges()));
        adapter.setVideo(video(SIZED));
        settle();
        // The holder is created without a RecyclerView and bound by hand.
        ResourceViewHolder holder = (ResourceViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        // The new video's only row stays enabled once the stale probe has failed.
        assertTrue(bind(holder, 0).itemView.isEnabled());
    }

    @Test
    public void aReusedRowShowsItsOwnSizeAndState() throws Exception {
        adapter.setVideo(video(noRanges(), SIZED));
        settle();
        // Binding one holder to row 0 and then to row 1 imitates a recycled row.
        ResourceViewHolder holder = (ResourceViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        // The row whose probe got no ranges is disabled.
        assertFalse(bind(holder, 0).itemView.isEnabled());
        assertTrue(bind(holder, 1).itemView.isEnabled());
        assertEquals(ListUtils.formatSize(1024), ((TextView) holder.itemView.findViewById(R.id.tv_size)).getText().toString());
        // Binding back to row 0 clears the size text that row 1 left in the shared view.
        assertEquals("", ((TextView) bind(holder, 0).itemView.findViewById(R.id.tv_size)).getText().toString());
    }
}
