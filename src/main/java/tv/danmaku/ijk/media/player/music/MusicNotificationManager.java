/*
 * Builds the playback notification for MusicService from the service's state at the moment of the
 * call. The play state picks the middle button, and the bound AudioView, when there is one, adds
 * the song's title, its artist and the media session token. Each button sends a broadcast
 * PendingIntent restricted to the app's own package. To show a change of song or play state, call
 * createNotification again. cancelNotification removes whatever is posted under NOTIFICATION_ID.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.AudioView;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

/**
 * The playback notification of MusicService: the current song with previous, play/pause and next
 * buttons, which broadcast the actions that AudioView's receiver handles.
 */
public class MusicNotificationManager {
    /**
     * Both the code that posts the notification and cancelNotification must use this same id, or
     * the cancel misses it.
     */
    public static final int NOTIFICATION_ID = 1001001;
    private static final String CHANNEL_ID = "music_playback";
    /**
     * Receivers must filter on exactly these strings, since the buttons send them as their intent
     * actions.
     */
    public static final String ACTION_PREV = "com.videodownloader.freevideodownloadhelper.action.PREV";
    public static final String ACTION_PLAYPAUSE = "com.videodownloader.freevideodownloadhelper.action.PLAYPAUSE";
    public static final String ACTION_NEXT = "com.videodownloader.freevideodownloadhelper.action.NEXT";

    private final MusicService mMusicService;
    private final NotificationManager mNotificationManager;

    public MusicNotificationManager(MusicService musicService) {
        mMusicService = musicService;
        mNotificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Before the service has an AudioView (its start comes before the binding) the notification
     * shows no song and has no media session.
     */
    public Notification createNotification() {
        // Notification channels exist only from API 26. Creating the channel again with the same
        // id on each call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mMusicService.getString(R.string.ijkplayer_channel_music), NotificationManager.IMPORTANCE_LOW));
        }
        // The play state is read once, so the button shows the state at build time and the
        // notification must be rebuilt after a toggle.
        boolean playing = mMusicService.isPlaying();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_media_play)
                .setLargeIcon(PlayerUtils.songArt(mMusicService))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_media_previous, mMusicService.getString(R.string.ijkplayer_action_previous),
                        actionIntent(ACTION_PREV))
                .addAction(playing ? R.drawable.ic_media_play : R.drawable.ic_media_pause,
                        mMusicService.getString(playing ? R.string.ijkplayer_action_pause : R.string.ijkplayer_action_play),
                        actionIntent(ACTION_PLAYPAUSE))
                .addAction(R.drawable.ic_media_next, mMusicService.getString(R.string.ijkplayer_action_next),
                        actionIntent(ACTION_NEXT));
        // The indices follow the order of the addAction calls: 0 previous, 1 play/pause, 2 next.
        // All three stay visible when the notification is collapsed.
        MediaStyle style = new MediaStyle().setShowActionsInCompactView(0, 1, 2);
        // When the AudioView is null, the notification keeps only its icons and buttons.
        AudioView audioView = mMusicService.getAudioView();
        if (audioView != null) {
            Song song = audioView.getCurrentSong();
            if (song != null) {
                builder.setContentTitle(song.title).setContentText(song.artistName);
            }
            MediaSessionCompat session = audioView.getMediaSession(mMusicService);
            // Without a session token the style is not linked to any media session.
            if (session != null) {
                style.setMediaSession(session.getSessionToken());
            }
        }
        return builder.setStyle(style).build();
    }

    private PendingIntent actionIntent(String action) {
        // setPackage limits delivery of the broadcast to receivers inside this app.
        Intent intent = new Intent(action).setPackage(mMusicService.getPackageName());
        // The action's hashCode serves as the request code, so each of the three buttons gets its
        // own PendingIntent. FLAG_UPDATE_CURRENT refreshes only the intent for that action, and
        // FLAG_IMMUTABLE keeps the sender from altering it.
        return PendingIntent.getBroadcast(mMusicService, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes the playback notification.
     */
    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
