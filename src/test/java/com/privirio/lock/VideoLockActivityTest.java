/*
 * Drives VideoLockActivity through pattern creation, unlocking, birthday-based reset and its menu,
 * and moves a downloaded video into the lock screen and back out. Gestures are synthesized: draw()
 * touches the centers of a 3x3 grid of cells, scroll() drags a date wheel row by row, and
 * pickMenuItem() clicks an entry of the latest popup. Expected stored values come from hash(),
 * which runs the same PatternCodec as the app. setUp sets a connected Wi-Fi network and starts a
 * MockWebServer, which finishedVideo() uses to put a real download into the finished list.
 */
package com.privirio.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briteria.wink.WinkClient;
import com.briteria.wink.WinkManager;
import com.briteria.wink.request.DownloadInfo;
import com.privirio.activity.DownloadActivity;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.lock.patternlocker.PatternCodec;
import com.privirio.lock.patternlocker.PatternView;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.PrefUtils;
import com.privirio.tools.VideoSource;
import com.privirio.view.DatePickerView;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import tv.danmaku.ijk.media.player.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoLockActivityTest {
    private MockWebServer server;

    // cells numbered row * 3 + column
    private static final int[] L_SHAPE = {0, 3, 6, 7};
    /**
     * TOP_HOOK runs along the top row and down to the middle-right cell. L_SHAPE runs down the
     * left column and right to the bottom-middle cell. Because the two differ, one serves as the
     * wrong pattern for the other.
     */
    private static final int[] TOP_HOOK = {0, 1, 2, 5};

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = new MockWebServer();
        // Starts on a free port; tearDown shuts each test's server down.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // A new start stops this engine and waits for its thread: none of its news reaches the next test.
        WinkManager.init(RuntimeEnvironment.getApplication());
        server.shutdown();
    }

    /**
     * A video the engine downloaded from the local server, once it is in the finished list.
     */
    private DownloadInfo finishedVideo(String vid, String title) throws Exception {
        // Each enqueued response answers one request with 2048 zero bytes, so every call of this
        // method serves exactly one download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2048])));
        Video video = new Video(VideoSource.douyin);
        video.vid = vid;
        video.title = title;
        MediaResource resource = new MediaResource(video, "video/mp4", server.url("/" + vid).toString());
        resource.ext = "mp4";
        video.addResource(resource);
        // 0 is the code for a download that was started.
        assertEquals(0, WinkClient.get().download(resource));
        // Polls for up to 10 s of real time, advancing the main looper 20 ms and sleeping 20 ms
        // per round, and finds the finished entry by the resource key.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            for (DownloadInfo info : DownloadTaskManager.getInstance().getFinishedMediaList()) {
                if (info.getKey().equals(resource.getKey())) {
                    return info;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("download did not finish");
    }

    /** The first row of the list, after a layout pass. */
    private static View firstRow(RecyclerView list) {
        // A fixed 480 by 2000 pixel measure and layout makes the list bind its rows; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the last argument 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void draw(VideoLockActivity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.pattern_view);
        // Each cell's center is at (column + 0.5) * w and (row + 0.5) * h. For cell 5, which is
        // row 1 and column 2, a 300 by 300 view gives x = 250 and y = 150.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (cells[i] % 3 + 0.5f) * w;
            y = (cells[i] / 3 + 0.5f) * h;
            // The first cell starts the gesture with ACTION_DOWN, the rest are MOVE events, and
            // ACTION_UP ends it at the last cell.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static String hash(int... cells) {
        List<PatternView.PatternCell> pattern = new ArrayList<>();
        for (int cell : cells) {
            // cell / 3 is the row and cell % 3 the column, so 7 gives row 2, column 1.
            pattern.add(PatternView.PatternCell.of(cell / 3, cell % 3));
        }
        return PatternCodec.patternHashString(pattern);
    }

    /**
     * Drags the wheel up by the given rows and waits until it settles and reports its new text.
     */
    private static void scroll(DatePickerView picker, int rows) throws InterruptedException {
        // One row is taken as 2.8 times the picker's smallest text size. The first move covers
        // three quarters of a row and each later move a full row. With a minimum size of 20, a row
        // is 56, so two rows move y up by 42 and then by 56 more.
        float row = picker.getMinTextSize() * 2.8f;
        float y = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, 10, y);
        for (int i = 0; i < rows; i++) {
            y -= i == 0 ? row * 0.75f : row;
            touch(picker, MotionEvent.ACTION_MOVE, 10, y);
        }
        // The text is read before ACTION_UP. Afterwards, up to 1000 rounds of a 5 ms sleep and a
        // looper idle wait for it to change, and the method returns quietly if it never does.
        String before = picker.getSelectText();
        touch(picker, MotionEvent.ACTION_UP, 10, y);
        for (int i = 0; i < 1000 && before.equals(picker.getSelectText()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(VideoLockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(VideoLockActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void firstVisitSetsPatternThenBirthdayAndShowsHiddenFiles() throws Exception {
        // With no stored pattern, the activity starts in create mode.
        VideoLockActivity activity = Robolectric.buildActivity(VideoLockActivity.class).setup().get();
        assertEquals(activity.getString(R.string.create_lock_pin), text(activity, R.id.tv_top_text));

        draw(activity, L_SHAPE);
        assertEquals(activity.getString(R.string.confirm_lock_pattern), text(activity, R.id.tv_top_text));
        draw(activity, TOP_HOOK);
        assertEquals(activity.getString(R.string.wrong_password_content), ShadowToast.getTextOfLatestToast());
        // The mismatched confirmation keeps the first pattern, so drawing L_SHAPE again confirms
        // it.
        draw(activity, L_SHAPE);
        assertEquals(activity.getString(R.string.create_lock_birthday), text(activity, R.id.tv_top_text));
        assertEquals(true, shown(activity, R.id.pattern_hint));

        // the day is picked first; choosing the month then puts the day back to the 1st
        scroll((DatePickerView) activity.findViewById(R.id.day_picker_view), 14);
        scroll((DatePickerView) activity.findViewById(R.id.month_picker_view), 2);
        activity.findViewById(R.id.tv_birthday_verify).performClick();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(hash(L_SHAPE), PrefUtils.get(context, "video_locks", ""));
        // The month wheel moved two rows, to March, and the day was put back to the 1st, giving
        // month then day: 0301.
        assertEquals("0301", PrefUtils.get(context, "lock_birthday", ""));
        assertEquals(true, shown(activity, R.id.setup_layout_container));
        // Nothing is hidden yet, so the empty view shows.
        assertEquals(true, shown(activity, R.id.layout_empty_view));
    }

    @Test
    public void laterVisitUnlocksOnlyWithTheStoredPattern() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored hash makes the activity open in unlock mode instead of create mode.
        PrefUtils.put(context, "video_locks", hash(L_SHAPE));
        VideoLockActivity activity = Robolectric.buildActivity(VideoLockActivity.class).setup().get();
        assertEquals(activity.getString(R.string.enter_unlock_pattern), text(activity, R.id.tv_top_text));

        draw(activity, TOP_HOOK);
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong pattern leaves the hidden files' container hidden.
        assertEquals(false, shown(activity, R.id.setup_layout_container));

        draw(activity, L_SHAPE);
        assertEquals(true, shown(activity, R.id.setup_layout_container));
        assertEquals(false, shown(activity, R.id.layout_lock_content));
    }

    @Test
    public void forgottenPatternIsResetWithTheRightBirthdayOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.put(context, "video_locks", hash(L_SHAPE));
        PrefUtils.put(context, "lock_birthday", "0102");
        VideoLockActivity activity = Robolectric.buildActivity(VideoLockActivity.class).setup().get();

        activity.findViewById(R.id.tv_confirm_verify).performClick();
        assertEquals(true, shown(activity, R.id.pattern_hint));
        // The pickers have not been moved, so their date is not the stored 0102 and the birthday
        // screen stays.
        activity.findViewById(R.id.tv_birthday_verify).performClick();
        assertEquals(activity.getString(R.string.wrong_birthday), ShadowToast.getTextOfLatestToast());
        assertEquals(true, shown(activity, R.id.pattern_hint));

        // One row on the day wheel gives the 2nd, which matches 0102.
        scroll((DatePickerView) activity.findViewById(R.id.day_picker_view), 1);
        activity.findViewById(R.id.tv_birthday_verify).performClick();
        assertEquals(activity.getString(R.string.create_lock_pin), text(activity, R.id.tv_top_text));

        draw(activity, TOP_HOOK);
        draw(activity, TOP_HOOK);
        assertEquals(hash(TOP_HOOK), PrefUtils.get(context, "video_locks", ""));
        // Resetting the pattern leaves the stored birthday unchanged.
        assertEquals("0102", PrefUtils.get(context, "lock_birthday", ""));
        assertEquals(true, shown(activity, R.id.setup_layout_container));
    }

    private static void pickMenuItem(View anchor, int pos) {
        anchor.performClick();
        // Treats the popup's content view as a ViewGroup whose children are the menu entries in
        // order; pos picks one of them.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
    }

    @Test
    public void menuSetsANewPatternOrAsksForTheBirthday() {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.put(context, "video_locks", hash(L_SHAPE));
        PrefUtils.put(context, "lock_birthday", "0102");
        VideoLockActivity activity = Robolectric.buildActivity(VideoLockActivity.class).setup().get();
        // Unlocks with the stored pattern first.
        draw(activity, L_SHAPE);

        // Entry 0 starts pattern creation again.
        pickMenuItem(activity.findViewById(R.id.menu_button), 0);
        assertEquals(activity.getString(R.string.create_lock_pin), text(activity, R.id.tv_top_text));
        draw(activity, TOP_HOOK);
        draw(activity, TOP_HOOK);
        assertEquals(hash(TOP_HOOK), PrefUtils.get(context, "video_locks", ""));
        assertEquals(true, shown(activity, R.id.setup_layout_container));

        // Entry 1 asks for the birthday. A wrong birthday changes nothing stored and keeps the
        // files' container hidden.
        pickMenuItem(activity.findViewById(R.id.menu_button), 1);
        assertEquals(true, shown(activity, R.id.pattern_hint));
        activity.findViewById(R.id.tv_birthday_verify).performClick();
        assertEquals(activity.getString(R.string.wrong_birthday), ShadowToast.getTextOfLatestToast());
        assertEquals("0102", PrefUtils.get(context, "lock_birthday", ""));
        assertEquals(false, shown(activity, R.id.setup_layout_container));
    }

    @Test
    public void videoHiddenFromTheDownloadsIsListedPlaysAndIsTakenBackOut() throws Exception {
        DownloadInfo info = finishedVideo("v1", "Cat video");
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Entry 1 of the row's more-action menu in the downloads screen moves the video out of the
        // finished list.
        pickMenuItem(firstRow((RecyclerView) downloads.findViewById(R.id.videos_recyclerview))
                .findViewById(R.id.ivMoreAction), 1);
        assertEquals(false, DownloadTaskManager.getInstance().getFinishedMediaList().contains(info));

        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.put(context, "video_locks", hash(L_SHAPE));
        VideoLockActivity activity = Robolectric.buildActivity(VideoLockActivity.class).setup().get();
        draw(activity, L_SHAPE);
        // The moved video is listed, so the empty view is hidden.
        assertEquals(false, shown(activity, R.id.layout_empty_view));
        View row = firstRow((RecyclerView) activity.findViewById(R.id.recycler_view));
        assertEquals("Cat video", ((TextView) row.findViewById(R.id.tvMediaTitle)).getText().toString());

        row.findViewById(R.id.ivDownloadMedia).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), played.getComponent().getClassName());
        // The player gets the downloaded file's local path as the first of its videoPaths.
        assertEquals(info.getLocalFilePath(), played.getStringArrayListExtra("videoPaths").get(0));

        pickMenuItem(row.findViewById(R.id.ivMoreAction), 1);
        // The idle lets queued main-thread work from the move run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown(activity, R.id.layout_empty_view));
        // The video is back among the finished downloads and the lock list is empty.
        assertEquals(true, DownloadTaskManager.getInstance().getFinishedMediaList().contains(info));
    }
}
