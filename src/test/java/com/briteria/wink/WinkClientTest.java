/*
 * Runs WinkClient downloads end to end against a MockWebServer. Its dispatcher serves one fixed
 * random body, answers a Range header with the matching tail and a 206, and fails a request on
 * demand. setUp starts the server, initialises WinkManager, loads the stored lists into
 * DownloadTaskManager and registers a collector for DownloadMessage events. Tests wait with
 * waitFor, which idles the main looper, then inspect the finished or engine lists, the files on
 * disk and the shadow notification manager. Calling WinkManager.init and then loadDownloads plays
 * an app restart, so tests check what survives it.
 */
package com.briteria.wink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.HttpClientHolder;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.PrefUtils;
import com.privirio.tools.VideoSource;
import com.privirio.wink.DownloadFileMapper;
import com.privirio.wink.DownloadMessage;
import com.privirio.wink.DownloadNotifier;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Downloads through the engine as the app joins it (TubeWinkModule's stores, mapper, bus and
 * notifications) from a local server that honours Range.
 */
@RunWith(RobolectricTestRunner.class)
public class WinkClientTest {
    /**
     * 200 KB, that is 204800 bytes. At the slow rate of 8 KB per 500 ms the body takes 25 chunks,
     * about 12.5 seconds, which leaves time to pause mid-transfer.
     */
    private static final byte[] BYTES = new byte[200 * 1024];

    static {
        // A fixed seed, so the bytes are the same on every run.
        new Random(7).nextBytes(BYTES);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * DownloadMessages the bus delivers while a test runs. Tests search them by type and key.
     */
    private final List<DownloadMessage> messages = new ArrayList<>();
    private final EventListener<DownloadMessage> collector = new EventListener<DownloadMessage>() {
        @Override
        public void onEvent(DownloadMessage event) {
            messages.add(event);
        }
    };
    /** Responses slowed down so a pause lands mid-transfer. */
    private volatile boolean slow;
    /** HTTP status of the next response, when not 0. */
    private volatile int failNext;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // One-shot: the failing status is returned once and then cleared, so the next
                // request, a retry or a resume, gets the body.
                if (failNext != 0) {
                    MockResponse failed = new MockResponse().setResponseCode(failNext);
                    failNext = 0;
                    return failed;
                }
                String range = request.getHeader("Range");
                // Takes the start offset from a header such as "bytes=16384-". The regex keeps the
                // digit run after the leading non-digits and drops the dash and the rest, giving
                // 16384. With no header the whole body is sent from 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+(\\d+)-.*", "$1"));
                MockResponse response = new MockResponse()
                        .setHeader("Accept-Ranges", "bytes")
                        .setBody(new Buffer().write(BYTES, from, BYTES.length - from));
                // A ranged reply is a 206 with Content-Range; for an offset of 16384 that is
                // "bytes 16384-204799/204800". Without Range the default 200 stays.
                if (range != null) {
                    response.setResponseCode(206).setHeader("Content-Range",
                            "bytes " + from + "-" + (BYTES.length - 1) + "/" + BYTES.length);
                }
                // The throttle is read on every request, so clearing slow speeds up the resume
                // that follows.
                return slow ? response.throttleBody(8 * 1024, 500, TimeUnit.MILLISECONDS) : response;
            }
        });
        // Binds to loopback; port 0 takes any free port, and server.url builds URLs with that
        // port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The engine starts first, then the lists it backs, then the collector, so the collector
        // sees only this test's messages.
        WinkManager.init(app);
        DownloadTaskManager.getInstance().loadDownloads();
        EventBus.getInstance().register(DownloadMessage.class, collector);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(DownloadMessage.class, collector);
        // A new start stops this engine and waits for its thread: none of its news reaches the next test.
        WinkManager.init(app);
        server.shutdown();
    }

    /**
     * Every resource points at the same /v.mp4 URL and body; only vid and title tell them apart.
     */
    private MediaResource newResource(String vid) {
        Video video = new Video(VideoSource.values()[0]);
        video.vid = vid;
        video.title = "clip " + vid;
        MediaResource resource = new MediaResource(video, "video/mp4", server.url("/v.mp4").toString());
        video.addResource(resource);
        return resource;
    }

    /**
     * Polls the condition every 10 ms for up to 20 seconds and fails the test on timeout. Each
     * pass idles the main looper, and the last idle runs whatever was posted just before the
     * condition became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DownloadInfo finished(String key) {
        // A linear search by key of DownloadTaskManager's finished media list; null when the key
        // is absent.
        for (DownloadInfo info : DownloadTaskManager.getInstance().getFinishedMediaList()) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    private static DownloadInfo engineInfo(String key) {
        // The same search over the engine's own list, which also holds paused and failed
        // downloads.
        for (DownloadInfo info : DownloadManager.getInstance().getDownloads()) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void downloadsIntoTheFolderReportsAndStaysListedAfterRestart() throws Exception {
        final MediaResource resource = newResource("1");
        assertEquals(ErrorCodes.OK, WinkClient.get().download(resource));
        // The finished message (type 2) follows the state change that moves it to the finished list.
        waitFor(() -> messages.stream().anyMatch(m -> m.type == 2 && m.info.getKey().equals(resource.getKey())));

        // The path comes from the finished row. The file must sit directly in the default folder
        // and hold all 204800 bytes.
        File file = new File(finished(resource.getKey()).getLocalFilePath());
        assertEquals(DownloadFileMapper.getDefaultDir(app), file.getParentFile());
        assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
        // Type 1 messages carry progress, and at least one showed some.
        assertTrue(messages.stream().anyMatch(m -> m.type == 1 && m.info.getDownloadProgress() > 0));
        assertTrue(messages.stream().anyMatch(m -> m.type == 2 && m.info.getKey().equals(resource.getKey())));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertFalse(notifications.isEmpty());
        // The first notification's title is the video title set in newResource.
        assertEquals("clip 1", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The same resource again: its file is complete.
        assertEquals(ErrorCodes.ALREADY_COMPLETED, WinkClient.get().download(resource));

        // After the restart the finished row comes back from storage with the same path, total
        // size and title.
        WinkManager.init(app);
        DownloadTaskManager.getInstance().loadDownloads();
        DownloadInfo reloaded = finished(resource.getKey());
        assertEquals(file.getPath(), reloaded.getLocalFilePath());
        assertEquals(BYTES.length, reloaded.getTotalSizeInBytes());
        assertEquals("clip 1", ((MediaResource) reloaded.getResource()).getTitle());
    }

    @Test
    public void pauseThenResumeFinishesTheSameFileWithARangeRequest() throws Exception {
        slow = true;
        final MediaResource resource = newResource("2");
        assertEquals(ErrorCodes.OK, WinkClient.get().download(resource));
        // Waits until some bytes are in, then pauses while the throttled body is still arriving.
        waitFor(() -> engineInfo(resource.getKey()).getDownloadedSizeInBytes() > 0);
        DownloadManager.getInstance().pause(resource.getKey());
        waitFor(() -> engineInfo(resource.getKey()).getDownloadState() == DownloadInfo.STATE_PAUSE);
        DownloadInfo info = engineInfo(resource.getKey());
        // The partial data lives in a .tmp file beside the final path. It must be non-empty and
        // short of the full 204800 bytes.
        long partial = new File(info.getLocalFilePath() + ".tmp").length();
        assertTrue(partial > 0 && partial < BYTES.length);
        // A paused download stays in the active list.
        assertTrue(DownloadTaskManager.getInstance().getActiveList().contains(info));

        slow = false;
        // Already in the list, so it is queued again.
        assertEquals(ErrorCodes.EXISTS, WinkClient.get().download(resource));
        waitFor(() -> finished(resource.getKey()) != null);
        assertArrayEquals(BYTES, Files.readAllBytes(new File(info.getLocalFilePath()).toPath()));
        // Two requests in all, the first full one and one resume, so the resume did not start
        // again from 0. The first takeRequest drops the full request.
        assertEquals(2, server.getRequestCount());
        server.takeRequest();
        // The resume asks for the bytes after the partial file. For example, 16384 bytes on disk
        // gives "bytes=16384-".
        assertEquals("bytes=" + partial + "-", server.takeRequest().getHeader("Range"));
        // Once the download has finished, nothing is left active.
        assertTrue(DownloadTaskManager.getInstance().getActiveList().isEmpty());
    }

    @Test
    public void failedDownloadIsResumedWhenWifiConnects() throws Exception {
        // Only the first request fails, with 503, so the download ends in STATE_FAILED and the
        // next attempt gets the body.
        failNext = 503;
        final MediaResource resource = newResource("3");
        assertEquals(ErrorCodes.OK, WinkClient.get().download(resource));
        waitFor(() -> engineInfo(resource.getKey()).getDownloadState() == DownloadInfo.STATE_FAILED);

        // The wifi event must start the failed download again; the wait below shows it completing.
        WinkManager.getInstance().onWifiConnected();
        waitFor(() -> finished(resource.getKey()) != null);
        assertArrayEquals(BYTES, Files.readAllBytes(new File(finished(resource.getKey()).getLocalFilePath()).toPath()));
    }

    @Test
    public void deleteRemovesTheFileAndTheRows() throws Exception {
        final MediaResource resource = newResource("4");
        WinkClient.get().download(resource);
        waitFor(() -> finished(resource.getKey()) != null);
        File file = new File(finished(resource.getKey()).getLocalFilePath());

        // The row leaves the list at once, but the file is removed later, hence the wait.
        DownloadTaskManager.getInstance().deleteFinishedByKey(resource.getKey());
        assertNull(finished(resource.getKey()));
        waitFor(() -> !file.exists());
        // After a restart neither the finished list nor the engine has the key, so the stored rows
        // went too.
        WinkManager.init(app);
        DownloadTaskManager.getInstance().loadDownloads();
        assertNull(finished(resource.getKey()));
        assertNull(engineInfo(resource.getKey()));
    }

    @Test
    public void lockedDownloadMovesFromTheMediaListToTheLockedList() throws Exception {
        final MediaResource resource = newResource("8");
        WinkClient.get().download(resource);
        waitFor(() -> finished(resource.getKey()) != null);
        DownloadInfo info = finished(resource.getKey());

        ((MediaResource) info.getResource()).avType |= MediaResource.AV_FLAG_LOCK;
        // Saves the changed resource; the restart below reads the flags back from storage.
        DownloadTaskManager.getInstance().updateResource(info);
        WinkManager.init(app);
        DownloadTaskManager.getInstance().loadDownloads();
        assertNull(finished(resource.getKey()));
        // After the reload the download is only in the locked list, and equals matches the
        // reloaded row with the one changed here.
        assertEquals(info, DownloadTaskManager.getInstance().getFinishedLockedList().get(0));
    }

    @Test
    public void refusesWithoutKeySpaceOrNetwork() throws Exception {
        MediaResource noKey = newResource("5");
        // An empty key is refused with INVALID.
        noKey.key = "";
        assertEquals(ErrorCodes.INVALID, WinkClient.get().download(noKey));

        // With mode 1 and a download_path that does not exist, the space check fails. Mode goes
        // back to 0 before the next case.
        PrefUtils.put(app, "mode", 1);
        PrefUtils.put(app, "download_path", "/proc/no/such/dir");
        assertEquals(ErrorCodes.INSUFFICIENT_SPACE, WinkClient.get().download(newResource("6")));
        PrefUtils.put(app, "mode", 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ErrorCodes.NO_NETWORK, WinkClient.get().download(newResource("7")));
        // None of the refused calls reached the engine.
        assertTrue(DownloadManager.getInstance().getDownloads().isEmpty());
    }

    @Test
    public void aStoredResourceWhoseFileChangedLengthIsNotReturned() throws Exception {
        final MediaResource resource = newResource("9");
        WinkClient.get().download(resource);
        waitFor(() -> finished(resource.getKey()) != null);
        // Appends one byte, so the file no longer has the length the download recorded.
        Files.write(new File(finished(resource.getKey()).getLocalFilePath()).toPath(), new byte[1], StandardOpenOption.APPEND);
        // For a resource whose file has changed length, the store returns null.
        assertNull(WinkManager.getInstance().getStore(String.class, MediaResource.class).get(resource.getKey()));
    }

    @Test
    public void eachFinishedNotificationOpensItsOwnDownloadAndTheSummaryHasTheChannel() {
        // Drives the notifier directly, without the engine, with one success and one failure.
        DownloadNotifier notifier = new DownloadNotifier(app);
        MediaResource first = newResource("10");
        MediaResource second = newResource("11");
        notifier.onDownloadFinished(first, ErrorCodes.OK);
        notifier.onDownloadFinished(second, ErrorCodes.INSUFFICIENT_SPACE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> keys = new ArrayList<>();
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            // Each notification's content intent carries a resource key under "key"; both keys
            // must be found, so each download gets its own notification.
            keys.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("key"));
        }
        assertTrue(keys.contains(first.getKey()) && keys.contains(second.getKey()));
        assertEquals("privirio_channel", shadowOf(nm).getNotification(4660).getChannelId());
    }

    @Test
    public void withoutExternalStorageFilesGoToTheAppsOwnFolder() {
        // A single null entry from getExternalFilesDirs gives no external folder. The mapper then
        // uses tikdownloaded under the app's files folder.
        Context noExternal = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[1];
            }
        };
        assertEquals(new File(app.getFilesDir(), "tikdownloaded/x.mp4"), DownloadFileMapper.getDownloadFile(noExternal, "x.mp4"));
    }

    @Test
    public void theSharedClientDecodesAGzippedBody() throws Exception {
        Buffer gzipped = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8("<html>page</html>");
        }
        // The Range dispatcher is swapped for a queue so that the enqueued gzip response is served
        // as it is.
        server.setDispatcher(new QueueDispatcher());
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzipped));
        Request request = new Request.Builder().url(server.url("/page")).build();
        // The body is gzip on the wire, and the shared client must hand back the plain text.
        assertEquals("<html>page</html>", HttpClientHolder.getClient().newCall(request).execute().body().string());
    }
}
