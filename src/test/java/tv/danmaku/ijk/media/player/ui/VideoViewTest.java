package tv.danmaku.ijk.media.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.controller.StandardVideoController;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Test
    public void previewPlaysFromItsPlayButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        StandardVideoController controller = new StandardVideoController(activity);
        view.setVideoController(controller);
        view.setUrl("/sdcard/a.mp4");
        controller.setTitle("a");
        controller.getPlayIcon().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, controller.getThumb().getVisibility());
        controller.performClick();
        assertEquals(BasePlayerView.STATE_PAUSED, view.getCurrentPlayState());
        assertEquals(View.VISIBLE, controller.getPlayIcon().getVisibility());
    }
}
