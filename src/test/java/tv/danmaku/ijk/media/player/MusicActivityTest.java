/*
 * Drives MusicActivity under Robolectric against its MediaPlayer shadow, checking that playback
 * runs through MusicService, that the service's notification follows the song, and that skip
 * buttons, play modes, the notification's pause action and sharing behave. setUp registers two
 * ten-second songs and captures the shadow of each newly created MediaPlayer into player. It then
 * builds and binds the service before the activity starts, and drains the main looper. Each test
 * reads state back from player and from the notification manager, so assertions follow whichever
 * player was created last.
 */
package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.ui.AudioView;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * Each path is both a playlist entry and a media-info key; the tests expect the notification
     * title to be its last path segment.
     */
    private static final String FIRST = "/sdcard/Music/first.mp3";
    private static final String SECOND = "/sdcard/Music/second.mp3";

    /**
     * Overwritten by the create listener whenever the code under test makes a new MediaPlayer, so
     * it is the current player after a skip or a song change.
     */
    private ShadowMediaPlayer player;
    private MusicService service;
    private MusicActivity activity;

    @Before
    public void setUp() throws Exception {
        // Animations off, as with the developer setting: the turning album picture would
        // otherwise move Robolectric's clock on at every frame.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        for (String path : new String[]{FIRST, SECOND}) {
            // MediaInfo(10000, 0) gives each song a 10 000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // Robolectric records startForegroundService without running it, so the service the
        // activity starts and binds is made here, before the activity asks for it.
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, so the service is
        // already started when the activity binds.
        service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        // bindService for MusicService's component now returns this instance's binder, so the
        // activity drives the same service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        // Start index 0 makes FIRST the opening song; setup() runs create, start and resume.
        activity = Robolectric.buildActivity(MusicActivity.class,
                MusicActivity.newIntent(app, new ArrayList<>(Arrays.asList(FIRST, SECOND)), 0)).setup().get();
        // Drains posted work such as prepare callbacks, so FIRST has started before any test runs.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Idling after the click lets any work posted by the handler run before the caller
        // asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertPlaying(String path) {
        // Both source and STARTED are checked, so a paused or merely prepared player on the right
        // song still fails.
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the latest notification posted under this id, whose title tracks the current song.
        return shadowOf(manager).getNotification(1001001);
    }

    private void playToTheEnd() {
        // Eleven seconds of main-looper time runs past every song's 10 000 ms, so the shadow
        // reports completion and the play mode picks the next song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void playsThroughTheServiceWithItsNotificationAndSkips() {
        assertPlaying(FIRST);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("first.mp3", notification().extras.getString(Notification.EXTRA_TITLE));

        // From index 0, next moves to SECOND and the notification is posted again with its name.
        click(R.id.btn_next);
        assertPlaying(SECOND);
        assertEquals("second.mp3", notification().extras.getString(Notification.EXTRA_TITLE));
        click(R.id.btn_previous);
        assertPlaying(FIRST);
    }

    @Test
    public void playModeDecidesWhatFollowsASong() {
        // list: the next song
        playToTheEnd();
        // The default list mode follows FIRST with SECOND.
        assertPlaying(SECOND);
        // loop: the same song again
        click(R.id.btn_loop);
        playToTheEnd();
        assertPlaying(SECOND);
        // random: a song of the list
        click(R.id.btn_loop);
        playToTheEnd();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Random mode may land on either song, even the one just played, so only membership is
        // checked.
        assertTrue(Arrays.asList(DataSource.toDataSource(FIRST), DataSource.toDataSource(SECOND)).contains(player.getDataSource()));
        // and round to list again
        boolean atFirst = player.getDataSource().equals(DataSource.toDataSource(FIRST));
        // A third press brings the mode round to list again.
        click(R.id.btn_loop);
        playToTheEnd();
        assertPlaying(atFirst ? SECOND : FIRST);
    }

    @Test
    public void theNotificationsPauseActionPauses() throws Exception {
        // Action 1 is the play/pause toggle; its title flips between "Pause" and "Play".
        NotificationCompat.Action pause = NotificationCompat.getAction(notification(), 1);
        assertEquals("Pause", pause.getTitle().toString());
        // Sending the PendingIntent and idling lets its delivery reach the service before the
        // state is read.
        pause.getActionIntent().send();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Play", NotificationCompat.getAction(notification(), 1).getTitle().toString());
    }

    @Test
    public void sharingANetworkStreamSaysItIsNotSupported() {
        ((AudioView) activity.findViewById(R.id.audio_view)).setUrl("http://example.com/song.mp3");
        click(R.id.btn_share);
        assertEquals(activity.getString(R.string.ijkplayer_no_support_shared), ShadowToast.getTextOfLatestToast());
    }
}
