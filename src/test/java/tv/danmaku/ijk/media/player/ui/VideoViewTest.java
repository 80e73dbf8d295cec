/*
 * Tests VideoView directly in a plain activity, outside any player screen. The tests cover three
 * cases: playing a preview through StandardVideoController, asking for audio focus again on
 * resume, and playing an AssetFileDescriptor to its end while one state listener removes itself
 * during dispatch. Each test registers media info with Robolectric's MediaPlayer shadow so that
 * the source can be prepared.
 */
package tv.danmaku.ijk.media.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        // Clicking the play icon starts playback; idling lets preparation finish.
        controller.getPlayIcon().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // The thumbnail hides once playback is under way.
        assertEquals(View.GONE, controller.getThumb().getVisibility());
        // A click on the controller itself pauses. The state is read without idling, so the pause
        // must take effect within the click.
        controller.performClick();
        assertEquals(BasePlayerView.STATE_PAUSED, view.getCurrentPlayState());
        assertEquals(View.VISIBLE, controller.getPlayIcon().getVisibility());
    }

    private static VideoView newView() {
        // The view becomes the activity's whole content, so it is attached to a window before
        // playing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void resumingAfterAPauseAsksForAudioFocusAgain() {
        VideoView view = newView();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        view.setUrl("/sdcard/a.mp4");
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow of the application context's AudioManager, whose focus requests are compared.
        ShadowAudioManager audio = shadowOf((AudioManager) view.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        view.pause();
        // The request recorded before resume; assertNotSame compares identity, so only a new
        // request made by resume passes.
        Object beforeResume = audio.getLastAudioFocusRequest();
        view.resume();
        assertNotSame(beforeResume, audio.getLastAudioFocusRequest());
    }

    @Test
    public void aDescriptorPlaysToItsEndWhileAListenerLeaves() throws Exception {
        VideoView view = newView();
        // An empty temporary file is opened read-only from offset 0, with unknown length.
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(File.createTempFile("clip", ".mp4"),
                ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        // The descriptor is registered with a 1000 ms duration, so two seconds of idling runs past
        // its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<Integer> states = new ArrayList<>();
        // This listener removes itself inside its own callback, and a second listener is added
        // after it. The test checks that removal during dispatch does not make the later listener
        // miss the first event.
        view.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            public void onPlayerStateChanged(int playerState) {
            }

            public void onPlayStateChanged(int playState) {
                view.removeOnVideoViewStateChangeListener(this);
            }
        });
        view.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            public void onPlayerStateChanged(int playerState) {
            }

            public void onPlayStateChanged(int playState) {
                states.add(playState);
            }
        });
        view.setAssetFileDescriptor(afd);
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BasePlayerView.STATE_PLAYBACK_COMPLETED, view.getCurrentPlayState());
        // The first state the remaining listener records is STATE_PREPARING.
        assertEquals(BasePlayerView.STATE_PREPARING, (int) states.get(0));
    }
}
