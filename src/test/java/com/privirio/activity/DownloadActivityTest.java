/*
 * Drives DownloadActivity over real downloads. Each helper registers a body for a path on a
 * MockWebServer, downloads it with WinkClient and waits until DownloadTaskManager lists it. open
 * builds the activity after the downloads exist. row lays out the RecyclerView at a fixed size so
 * view holders exist, and tests click their views and read texts and drawable resource ids. Engine
 * work runs off the main thread, so waitFor idles the main looper and sleeps until a condition
 * holds.
 */
package com.privirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briteria.wink.WinkClient;
import com.briteria.wink.WinkManager;
import com.briteria.wink.request.DownloadInfo;
import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.VideoSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.download.holder.BaseDownloadHolder;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The downloads screen over downloads made by the engine from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Holds a body for each request path. The test writes it and the server's thread reads it,
     * hence the concurrent map.
     */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    private MockWebServer server;
    private ActivityController<DownloadActivity> controller;
    private DownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network, so downloads are not refused for lack of network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The selected keys are static and would otherwise carry over from one test into the next.
        BaseDownloadHolder.clearSelectedKeys();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = responses.get(request.getPath());
                // Unknown paths get a 404.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Ends the activity's lifecycle before the engine is restarted below.
            controller.pause().stop().destroy();
        }
        // A new start stops this engine and waits for its thread: none of its news reaches the next test.
        WinkManager.init(RuntimeEnvironment.getApplication());
        server.shutdown();
    }

    /** Downloads a file of size bytes; a slow one is sent 1 KB a second. */
    private DownloadInfo download(String vid, String title, String mime, int size, boolean slow) throws Exception {
        // The body is size zero bytes. A slow 64 KB body at 1 KB a second takes about 64 seconds,
        // more than waitFor's 10-second limit, so it stays active for the whole test.
        MockResponse response = new MockResponse().setBody(new Buffer().write(new byte[size]));
        if (slow) {
            response.throttleBody(1024, 1, TimeUnit.SECONDS);
        }
        // Registered before the download starts, so the first request finds it.
        responses.put("/" + vid, response);
        Video video = new Video(VideoSource.douyin);
        video.vid = vid;
        video.title = title;
        final MediaResource resource = new MediaResource(video, mime, server.url("/" + vid).toString());
        // Takes the MIME type after the slash: "video/mp4" and "audio/mp4" both give "mp4".
        resource.ext = mime.substring(mime.indexOf('/') + 1);
        video.addResource(resource);
        // Expects code 0 from the client before waiting.
        assertEquals(0, WinkClient.get().download(resource));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the download shows in either list with some progress, so the return
                // below is not null.
                return find(resource.getKey()) != null && find(resource.getKey()).getDownloadProgress() > 0;
            }
        });
        return find(resource.getKey());
    }

    /**
     * Searches the active list first, then the finished media list. Returns null if the key is in
     * neither, as for a locked download.
     */
    private static DownloadInfo find(String key) {
        for (DownloadInfo info : DownloadTaskManager.getInstance().getActiveList()) {
            if (info.getKey().equals(key)) return info;
        }
        for (DownloadInfo info : DownloadTaskManager.getInstance().getFinishedMediaList()) {
            if (info.getKey().equals(key)) return info;
        }
        return null;
    }

    /**
     * Downloads at full speed, then waits until the state is downloaded and the finished list
     * holds the same row.
     */
    private DownloadInfo finished(String vid, String title, String mime, int size) throws Exception {
        final DownloadInfo info = download(vid, title, mime, size, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.getDownloadState() == DownloadInfo.STATE_DOWNLOADED
                        && DownloadTaskManager.getInstance().getFinishedMediaList().contains(info);
            }
        });
        return info;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit is on the wall clock. Each pass also sleeps 20 ms so the engine's
        // threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main looper's due tasks and moves its clock on, for delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private void open() {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // runs what that posts.
        controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position, after a layout pass. */
    private View row(int position) {
        // Measured and laid out at 480 by 4000 pixels so the rows used here are bound.
        // findViewHolderForAdapterPosition returns null for a position that is not bound, and
        // itemView would then throw.
        RecyclerView list = activity.findViewById(R.id.videos_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int rowCount() {
        RecyclerView list = activity.findViewById(R.id.videos_recyclerview);
        return list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // The resource id the row's drawable was created from, as Robolectric records it.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private static void confirm() {
        // Checks the dialog title, presses the positive button, then runs what the press posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the selected downloads?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsActiveDownloadWithProgressThenFinishedOneWithTitleAndSize() throws Exception {
        download("a1", "Slow one", "video/mp4", 64 * 1024, true);
        finished("f1", "Cat video", "video/mp4", 3 * 1024);
        open();

        // One active row and one finished row. The first row of each group shows that group's
        // title and count.
        assertEquals(2, rowCount());
        View activeRow = row(0);
        assertEquals("Downloading (1)", text(activeRow, R.id.tvItemCount));
        assertEquals("Slow one", text(activeRow, R.id.tvMediaTitle));
        // 64 × 1024 = 65536 bytes, shown as 64.0 KB after the part downloaded so far.
        assertTrue(text(activeRow, R.id.tvFileDetail).endsWith("/64.0 KB"));
        assertTrue(((ProgressBar) activeRow.findViewById(R.id.progress)).getProgress() > 0);
        View finishedRow = row(1);
        assertEquals("Downloaded (1)", text(finishedRow, R.id.tvItemCount));
        assertEquals("Cat video", text(finishedRow, R.id.tvMediaTitle));
        // 3 × 1024 = 3072 bytes shows as 3.0 KB.
        assertEquals("3.0 KB", text(finishedRow, R.id.tvFileSize));
        assertEquals(R.mipmap.icon_video, icon(finishedRow, R.id.ivMediaType));
    }

    @Test
    public void primaryActionPausesThenResumesTheActiveDownload() throws Exception {
        final DownloadInfo active = download("a1", "Slow one", "video/mp4", 64 * 1024, true);
        open();

        // The primary action pauses a running download.
        click(row(0).findViewById(R.id.ivProgressAction));
        // The engine sets the state on its thread and tells the row later, on the main looper.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Paused".equals(text(row(0), R.id.tvProgressState));
            }
        });
        assertEquals(DownloadInfo.STATE_PAUSE, active.getDownloadState());
        assertEquals(R.drawable.ic_item_resume, icon(row(0), R.id.iv_primary_action_icon));

        // The same view resumes it. A speed text ending in /s shows the download is running again.
        click(row(0).findViewById(R.id.ivProgressAction));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row(0), R.id.tvProgressState).endsWith("/s");
            }
        });
        assertEquals(DownloadInfo.STATE_DOWNLOADING, active.getDownloadState());
        assertEquals(R.drawable.ic_item_pause, icon(row(0), R.id.iv_primary_action_icon));
    }

    @Test
    public void tapOnFinishedVideoPlaysTheVideosFromItAndAudioInTheMusicPlayer() throws Exception {
        DownloadInfo first = finished("v1", "First", "video/mp4", 1024);
        finished("m1", "Song", "audio/mp4", 1024);
        DownloadInfo last = finished("v2", "Second", "video/mp4", 1024);
        open();

        // The newest finished download comes first: v2, m1, v1.
        click(row(2).findViewById(R.id.ivDownloadMedia));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("tv.danmaku.ijk.media.player.VideoActivity", intent.getComponent().getClassName());
        // The player gets only the videos, in list order v2 then v1. The audio m1 is left out, so
        // v1 plays at index 1.
        assertEquals(java.util.Arrays.asList(last.getLocalFilePath(), first.getLocalFilePath()),
                intent.getStringArrayListExtra("videoPaths"));
        assertEquals(1, intent.getIntExtra("playIndex", -1));

        click(row(1).findViewById(R.id.ivDownloadMedia));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("tv.danmaku.ijk.media.player.MusicActivity", intent.getComponent().getClassName());
        // Audio opens in the music player, where m1 is the only track, at index 0.
        assertEquals(0, intent.getIntExtra("playIndex", -1));
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenRemovesTheSelectedDownloadsAndFiles() throws Exception {
        DownloadInfo first = finished("v1", "First", "video/mp4", 1024);
        DownloadInfo second = finished("v2", "Second", "video/mp4", 1024);
        finished("v3", "Third", "video/mp4", 1024);
        open();

        // Rows are newest first, so row 0 is v3. A long press enters selection mode with it
        // selected.
        row(0).findViewById(R.id.ivDownloadMedia).performLongClick();
        idle();
        assertEquals("Select", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Delete (1)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
        // In selection mode a tap on row 1, v2, adds it to the selection.
        click(row(1).findViewById(R.id.ivDownload));
        assertEquals("Delete (2)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());

        click(activity.findViewById(R.id.btn_delete));
        confirm();
        // The rows go at once, the files when the engine's thread gets to them.
        final File secondFile = new File(second.getLocalFilePath());
        // v3 and v2 both go, leaving the one row for v1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount() == 1 && !secondFile.exists();
            }
        });
        assertEquals("First", text(row(0), R.id.tvMediaTitle));
        assertTrue(new File(first.getLocalFilePath()).exists());
        assertFalse(secondFile.exists());
        // Selection mode ends after the delete.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());

        row(0).findViewById(R.id.ivDownloadMedia).performLongClick();
        idle();
        // Back in selection mode leaves selection rather than closing the screen.
        activity.onBackPressed();
        idle();
        assertEquals("Downloads", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivDownload).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void headerOpensTheLockAndGoesBack() throws Exception {
        open();
        // The header icon opens the lock screen, and the back icon finishes the activity.
        click(activity.findViewById(R.id.iv_vip));
        assertEquals("com.privirio.lock.VideoLockActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondaryActionAsksThenDeletesTheActiveDownload() throws Exception {
        download("a1", "Slow one", "video/mp4", 64 * 1024, true);
        finished("f1", "Cat video", "video/mp4", 1024);
        open();

        // The secondary action on an active row asks the same question and deletes the download,
        // so only the finished row stays.
        click(row(0).findViewById(R.id.ivCompletedAction));
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadTaskManager.getInstance().getActiveList().isEmpty() && rowCount() == 1;
            }
        });
        assertEquals("Cat video", text(row(0), R.id.tvMediaTitle));
    }

    @Test
    public void itemMenuHidesTheVideoInTheLock() throws Exception {
        DownloadInfo video = finished("v1", "Private", "video/mp4", 1024);
        finished("v2", "Public", "video/mp4", 1024);
        open();

        // Rows are newest first, so row 1 is v1, "Private". The second menu item hides it.
        click(row(1).findViewById(R.id.ivMoreAction));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals("Hide in the lock", ((TextView) items.getChildAt(1)).getText().toString());
        click(items.getChildAt(1));

        // The menu closes, and the row leaves the media list for the locked list.
        assertFalse(menu.isShowing());
        assertEquals(1, rowCount());
        assertEquals("Public", text(row(0), R.id.tvMediaTitle));
        assertTrue(DownloadTaskManager.getInstance().getFinishedLockedList().contains(video));
        // The resource was saved: after a restart of the engine the video is still in the lock.
        WinkManager.init(RuntimeEnvironment.getApplication());
        DownloadTaskManager.getInstance().loadDownloads();
        assertEquals(video.getKey(), DownloadTaskManager.getInstance().getFinishedLockedList().get(0).getKey());
    }
}
