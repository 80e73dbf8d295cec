/*
 * Audio player view that ties BasePlayerView playback to an AudioController overlay, a bound
 * MusicService notification, a MediaSessionCompat and system audio broadcasts. Its pause, resume
 * and prepare overrides run the base player step, then update the controller's album animation and
 * redraw the notification. bindService must run before notifications, the broadcast receiver or a
 * media session do anything, since each checks mBindService. unregisterActionsReceiver clears that
 * flag, so after release another bindService is needed. The playback, completion and skip methods
 * call mAudioController without a null check, so a controller must be set first.
 */
package tv.danmaku.ijk.media.player.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Random;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.music.MusicNotificationManager;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.music.Song;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

public class AudioView extends BasePlayerView {

    /**
     * Overlay view hosted in mPlayerContainer; it gets play state, song details and album
     * animation calls from this view.
     */
    protected AudioController mAudioController;
    /**
     * Set only by bindService and cleared only by unregisterActionsReceiver; it gates the
     * receiver, the notification and getMediaSession.
     */
    private boolean mBindService = false;
    private MusicService mMusicService;
    /**
     * Replaced by a new instance on each registerActionsReceiver call.
     */
    private NotificationReceiver mNotificationActionsReceiver;
    private MusicNotificationManager mMusicNotificationManager;
    private MediaSessionCompat mMediaSession;

    //处理通知栏按钮、蓝牙连接/断开、耳机插拔和音频输出变化
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no action is ignored.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Notification buttons act only once a player exists; otherwise checkIsPlayer
                // shows a toast and nothing happens.
                case MusicNotificationManager.ACTION_PLAYPAUSE:
                    if (checkIsPlayer()) {
                        playOrPauseAudio();
                    }
                    break;
                case MusicNotificationManager.ACTION_NEXT:
                    if (checkIsPlayer()) {
                        playNext(false);
                    }
                    break;
                case MusicNotificationManager.ACTION_PREV:
                    if (checkIsPlayer()) {
                        playPre(false);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // A loaded song counts as getCurrentSong returning non-null, which needs a
                    // non-empty mCurrentUrl.
                    if (getCurrentSong() != null && isPlaying()) {
                        pause();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    if (getCurrentSong() != null && !isPlaying()) {
                        resume();
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    // The sticky broadcast sent on registering is the present state, not a plug event.
                    if (getCurrentSong() != null && !isInitialStickyBroadcast()) {
                        // The state extra is 0 for unplugged, which pauses, and 1 for plugged,
                        // which resumes if paused; a missing extra reads as -1 and does nothing.
                        switch (intent.getIntExtra("state", -1)) {
                            case 0:
                                pause();
                                break;
                            case 1:
                                if (!isPlaying()) {
                                    resume();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Sent when audio output is about to leave headphones, so playback pauses before
                // sound reaches the speaker.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    if (isPlaying()) {
                        pause();
                    }
                    break;
            }
        }
    }

    /**
     * With a null song the artist and title are empty strings; album art comes from
     * PlayerUtils.songArt whatever the song. It needs mMediaSession to exist, which
     * initMediaSession ensures by creating it first.
     */
    private void updateMetaData(Song song, Context context) {
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
        Bitmap albumArt = PlayerUtils.songArt(context);
        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song == null ? "" : song.artistName);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song == null ? "" : song.title);
        mMediaSession.setMetadata(metaData.build());
    }

    /**
     * Returns whether mMediaPlayer exists, showing a toast when it does not, so callers just skip
     * the action.
     */
    private boolean checkIsPlayer() {
        boolean isPlayer = mMediaPlayer != null;
        if (!isPlayer) {
            Toast.makeText(getContext(), "Play a song first, please.", Toast.LENGTH_SHORT).show();
        }
        return isPlayer;
    }

    /**
     * Any earlier session is released first so only one stays active; the context argument is used
     * only for metadata, while the session itself uses getContext().
     */
    private MediaSessionCompat initMediaSession(Context context) {
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        mMediaSession = new MediaSessionCompat(getContext(), "AudioPlayer");
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPause() {
                if (checkIsPlayer()) {
                    if (getCurrentSong() != null && isPlaying()) {
                        pause();
                    }
                }
            }

            @Override
            public void onPlay() {
                if (checkIsPlayer()) {
                    if (getCurrentSong() != null && !isPlaying()) {
                        resume();
                    }
                }
            }

            // Seek requests from the session are accepted but ignored.
            @Override
            public void onSeekTo(long pos) {

            }

            @Override
            public void onSkipToNext() {
                if (checkIsPlayer()) {
                    playNext(false);
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (checkIsPlayer()) {
                    playPre(false);
                }
            }

            // A stop from the session only pauses, the same as onPause, so the player stays ready
            // to resume.
            @Override
            public void onStop() {
                if (checkIsPlayer()) {
                    if (getCurrentSong() != null && isPlaying()) {
                        pause();
                    }
                }
            }
        });
        // Metadata is set only here, so a session shows the song current when it was created.
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        updateMetaData(getCurrentSong(), context);
        return mMediaSession;
    }

    private void playOrPauseAudio() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Without a bound service nothing is registered.
     */
    private void registerActionsReceiver() {
        if (!mBindService) {
            return;
        }
        mNotificationActionsReceiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicNotificationManager.ACTION_PREV);
        intentFilter.addAction(MusicNotificationManager.ACTION_PLAYPAUSE);
        intentFilter.addAction(MusicNotificationManager.ACTION_NEXT);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getContext().registerReceiver(mNotificationActionsReceiver, intentFilter);
    }

    /**
     * The flag is cleared before unregistering, so later updateNotification and getMediaSession
     * calls are no-ops until bindService runs again. Unregistering is skipped when no service is
     * held, and an exception, such as for a receiver that was never registered, is swallowed.
     */
    private void unregisterActionsReceiver() {
        if (!mBindService) {
            return;
        }

        mBindService = false;
        if (mMusicService != null && mNotificationActionsReceiver != null) {
            try {
                getContext().unregisterReceiver(mNotificationActionsReceiver);
            } catch (Exception e) {

            }
        }
    }

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mAudioController != null)
            mAudioController.setPlayState(playState);
        super.setPlayState(playState);
    }

    @Override
    protected void startPlay() {
        initPlayer();
        startPrepare(false);
        mAudioController.rotateAlbum();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        updateNotification();
    }

    private void updateNotification() {
        if (!mBindService) {
            return;
        }
        // The fixed NOTIFICATION_ID replaces the same notification on each update rather than stacking
        // new ones.
        mMusicNotificationManager.getNotificationManager()
                .notify(MusicNotificationManager.NOTIFICATION_ID, mMusicNotificationManager.createNotification());
    }

    @Override
    protected void startPrepare(boolean reset) {
        super.startPrepare(reset);
        Song song = getCurrentSong();
        if (song != null)
            mAudioController.setPlayMessage(song.title, song.artistName, song.image);
    }

    @Override
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            mCurrentPosition = 0;
        }
        startPrepare(true);
    }

    @Override
    public void release() {
        super.release();
        if (mAudioController != null) {
            mAudioController.hideStatusView();
            mAudioController.stopAnimation();
        }
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
        unregisterActionsReceiver();
    }

    @Override
    public void pause() {
        super.pause();
        mAudioController.pauseAnimation();
        updateNotification();
    }

    @Override
    public void resume() {
        super.resume();
        mAudioController.resumeAnimation();
        updateNotification();
    }

    //播放模式：2 单曲循环，3 随机播放，其余顺序播放
    @Override
    public void onCompletion() {
        // Cleared first so whichever track plays next, or the same track on loop, starts from 0.
        mCurrentPosition = 0;
        int playMode = mAudioController.getCurrentPlayMode();
        if (playMode == AudioController.PLAY_LOOP) {
            replay(true);
        } else if (playMode == AudioController.PLAY_RANDOM) {
            playRandom();
        } else {
            playNext(true);
        }
    }


    @Override
    public void playRandom() {
        // Picks an index from 0 up to size minus one, for example 0 to 4 for five URLs, so the
        // same track can repeat; an empty list makes nextInt throw.
        int random = new Random().nextInt(mUrls.size());
        playByIndex(random);
    }

    @Override
    public boolean playNext(boolean isUserAction) {
        // In shuffle mode, next and previous both pick a random track, and isUserAction is ignored.
        if (mAudioController.getCurrentPlayMode() == AudioController.PLAY_RANDOM) {
            playRandom();
            return true;
        }
        return super.playNext(isUserAction);
    }

    @Override
    public boolean playPre(boolean isLoop) {
        // In shuffle mode previous also picks a random track and ignores isLoop.
        if (mAudioController.getCurrentPlayMode() == AudioController.PLAY_RANDOM) {
            playRandom();
            return true;
        }
        return super.playPre(isLoop);
    }

    /**
     * The old controller is removed from the container before the new one is attached to this view
     * and added full size; passing null leaves no controller.
     */
    public void setAudioController(AudioController controller) {
        mPlayerContainer.removeView(mAudioController);
        mAudioController = controller;
        if (mAudioController != null) {
            mAudioController.setMediaPlayer(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mPlayerContainer.addView(mAudioController, params);
        }
    }

    @Override
    public Uri getCurUri() {
        // Returns null when no URL is set, otherwise the parsed current URL.
        return !TextUtils.isEmpty(mCurrentUrl) ? Uri.parse(mCurrentUrl) : null;
    }

    /**
     * Builds a new Song on each call from the title, the current URL and a string resource for the
     * artist; null when no URL is set, which the receiver and session callbacks use as their "song
     * loaded" test.
     */
    public Song getCurrentSong() {
        if (!TextUtils.isEmpty(mCurrentUrl)) {
            return new Song(getTitle(), -1, mCurrentUrl, getContext().getResources().getString(R.string.ijkplayer_singer_unknown), "");
        }
        return null;
    }

    /**
     * The notification manager is taken from the service here, so musicService must be non-null.
     */
    public void bindService(MusicService musicService) {
        mMusicService = musicService;
        mMusicNotificationManager = mMusicService.getMusicNotificationManager();
        mBindService = true;
    }

    public void registerNotificationActionsReceiver(boolean register) {
        // true registers the broadcast receiver; false unregisters it, which also clears the bound
        // flag.
        if (register) {
            registerActionsReceiver();
        } else {
            unregisterActionsReceiver();
        }
    }


    /**
     * Returns null until a service is bound. Each call creates and activates a new
     * MediaSessionCompat, releasing and replacing mMediaSession.
     */
    public MediaSessionCompat getMediaSession(Context context) {
        if (!mBindService) {
            return null;
        }
        return initMediaSession(context);
    }
}
