/*
 * Runs ContentLengthTask against a MockWebServer. In one case the server answers 206 with a
 * Content-Range header: the size is read from the total in that header, and the Range, Referer and
 * Origin headers of the request are checked. In the other case a plain body comes back, and the
 * task must report failure code -3 and leave the size at 0. fetch() waits for whichever listener
 * callback arrives.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A resource's size comes from a one-byte Range request; a host without ranges gives no size.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLengthTaskTest {
    private MockWebServer server;
    private MediaResource resource;
    private String outcome;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Video video = new Video(VideoSource.tiktok);
        video.vid = "1";
        // This link is what the request is expected to carry as its Referer.
        video.resInfoUrl = "http://www.tiktok.com/video/1";
        resource = new MediaResource(video, "video/mp4", server.url("/media/1.mp4").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void fetch() throws InterruptedException {
        ContentLengthTask.LengthListener listener = new ContentLengthTask.LengthListener() {
            @Override
            public void onSucceeded(ContentLengthTask task, MediaResource r) {
                outcome = "size " + r.sizeInBytes;
            }

            @Override
            public void onFailed(ContentLengthTask task, int code, MediaResource r) {
                outcome = "failed " + code;
            }
        };
        // The task runs on its own single-thread executor. The loop below idles the main looper so
        // that callbacks posted there can run.
        new ContentLengthTask(listener).executeOnExecutor(Executors.newSingleThreadExecutor(), resource);
        // The loop waits at most 300 × 10 ms, about 3 s, and stops as soon as either callback has
        // set outcome.
        for (int i = 0; i < 300 && outcome == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sizeComesFromContentRange() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes 1-1/52428800").setBody("x"));
        fetch();
        assertEquals("size 52428800", outcome);
        // takeRequest returns the request the task sent, so its headers can be checked.
        RecordedRequest request = server.takeRequest();
        assertEquals("bytes=1-1", request.getHeader("Range"));
        assertEquals("http://www.tiktok.com/video/1", request.getHeader("Referer"));
        assertEquals("https://t.tiktok.com", request.getHeader("Origin"));
    }

    @Test
    public void hostWithoutRangesGivesNoSize() throws Exception {
        // No response code is set, so the reply is a 200 without a Content-Range header.
        server.enqueue(new MockResponse().setBody("whole file"));
        fetch();
        assertEquals("failed -3", outcome);
        assertEquals(0, resource.sizeInBytes);
    }
}
