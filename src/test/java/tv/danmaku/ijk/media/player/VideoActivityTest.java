/*
 * Exercises VideoActivity as the download list opens it, through MediaPlayerLauncher, against
 * Robolectric's MediaPlayer shadow. Each test writes small files into a temporary folder and
 * registers them as one-minute media. Results are read from the shadow of the most recently
 * created player, from dialogs and from view state. The tests cover the play, seek and next
 * buttons, the speed and property dialogs, and the lock that hides the controls and blocks sliding
 * seeks. They also cover a start index past the list's end, an unplayable file and an empty list.
 */
package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privirio.tools.MediaPlayerLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.ui.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so every test can reuse the names
     * first.mp4 and second.mp4.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by the create listener to the newest player's shadow, so after a skip it is the player
     * for the new path.
     */
    private ShadowMediaPlayer player;
    private String first;
    private String second;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // The sizes matter only to the property dialog: 2048 bytes must show as "2.00KB".
        first = playable("first.mp4", 10);
        second = playable("second.mp4", 2048);
    }

    /**
     * Writes size zero bytes to a new file in the folder, then registers its path with a 60 000 ms
     * duration and no preparation delay, so the player can prepare it. The returned path is the
     * playlist entry.
     */
    private String playable(String name, int size) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file.getPath();
    }

    /** Opens the player the way the download list does: through MediaPlayerLauncher. */
    private VideoActivity open(String... paths) throws Exception {
        // A plain host activity exists only to receive the startActivity call made by the
        // launcher.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The start index is the last path, so open(first, second) begins on second.
        MediaPlayerLauncher.playVideo(host, new ArrayList<>(Arrays.asList(paths)), paths.length - 1);
        // The intent the launcher started is launched as is, so VideoActivity receives exactly the
        // extras the launcher builds.
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void playsTheChosenPathAndItsButtonsPauseSeekAndSkip() throws Exception {
        VideoActivity activity = open(first, second);
        assertEquals(DataSource.toDataSource(second), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // The play button toggles: the first press pauses and the second resumes.
        click(activity, R.id.player_overlay_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        click(activity, R.id.player_overlay_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // The seek bar counts to 1000: half way is half the video's length.
        SeekBar seekBar = activity.findViewById(R.id.player_overlay_seekbar);
        seekBar.setProgress(500);
        // The seek is triggered by calling onStopTrackingTouch by hand, as the end of a drag
        // would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        // 500 of 1000 on the bar is half of 60 000 ms, which is 30 000 ms, within 500 ms.
        assertEquals(30000, player.getCurrentPositionRaw(), 500);

        // Next from the last path comes round to the first.
        click(activity, R.id.player_btn_forward);
        assertEquals(DataSource.toDataSource(first), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void speedDialogSetsThePlayersSpeed() throws Exception {
        VideoActivity activity = open(first, second);
        click(activity, R.id.iv_speed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing 1.5x is expected both to set the speed and to close the dialog.
        dialog.findViewById(R.id.tv_speed_150x).performClick();
        assertFalse(dialog.isShowing());
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(1.5f, videoView.getSpeed(1.0f), 0);
    }

    @Test
    public void propertyDialogShowsNameFolderAndSize() throws Exception {
        VideoActivity activity = open(first, second);
        click(activity, R.id.iv_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("second.mp4", ((TextView) dialog.findViewById(R.id.tv_video_name)).getText().toString());
        // The folder shown is the file's parent directory, which is the temporary folder's root.
        assertEquals(folder.getRoot().getPath(), ((TextView) dialog.findViewById(R.id.tv_video_path)).getText().toString());
        // 2048 / 1024 = 2, printed with two decimals and a KB unit.
        assertEquals("2.00KB", ((TextView) dialog.findViewById(R.id.tv_video_size)).getText().toString());
    }

    @Test
    public void infoBeforeAnySourceIsSetOpensNothing() {
        // An index past the list's end leaves the player with no source.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, VideoActivity.newIntent(
                Robolectric.buildActivity(Activity.class).get(), new ArrayList<>(Arrays.asList(first)), 1)).setup().get();
        click(activity, R.id.iv_info);
        // No dialog is created at all, not merely one left hidden.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() throws Exception {
        VideoActivity activity = open(first, second);
        View title = activity.findViewById(R.id.player_title);
        View controls = activity.findViewById(R.id.progress_overlay);
        View lock = activity.findViewById(R.id.btn_video_lock);

        // Locking leaves only the lock button visible, marked selected, and hides the title and
        // the progress overlay.
        click(activity, R.id.btn_video_lock);
        assertTrue(lock.isSelected());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, controls.getVisibility());

        // A second press unlocks and brings both back.
        click(activity, R.id.btn_video_lock);
        assertFalse(lock.isSelected());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void aSidewaysSlideSeeksUnlessLocked() throws Exception {
        VideoActivity activity = open(first, second);
        click(activity, R.id.btn_video_lock);
        // The slide is made while locked, so the position must stay near 0.
        slide(activity.mFullScreenVideoController);
        assertEquals(0, player.getCurrentPositionRaw(), 500);

        click(activity, R.id.btn_video_lock);
        // A tenth of the width is a tenth of the two minutes a whole slide covers.
        slide(activity.mFullScreenVideoController);
        // Two steps of a twentieth of the width make a tenth: 120 000 ms / 10 = 12 000 ms.
        assertEquals(12000, player.getCurrentPositionRaw(), 500);
    }

    /**
     * Starts a touch at the view's centre and moves it right in two steps of width/20 at a
     * constant height, 50 ms apart, then lifts. The total travel is a tenth of the width.
     */
    private static void slide(View view) {
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        float step = view.getWidth() / 20f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + step, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + 2 * step, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x + 2 * step, y, 0));
        idle();
    }

    @Test
    public void aFileItCannotPlayGoesToAnotherPlayer() throws Exception {
        // The empty file has no media info registered with the shadow, so the player cannot play
        // it.
        File broken = folder.newFile("broken.mp4");
        VideoActivity activity = open(broken.getPath());
        // The activity hands the file to another app through an ACTION_VIEW intent typed
        // video/mp4, and shows a toast.
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("video/mp4", handedOn.getType());
        assertEquals("Cannot play back the file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListClosesThePlayer() {
        // An empty list with index 0 makes the activity finish during setup, with a toast.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(Robolectric.buildActivity(Activity.class).get(), new ArrayList<>(), 0)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Cannot play back empty file.", ShadowToast.getTextOfLatestToast());
    }
}
