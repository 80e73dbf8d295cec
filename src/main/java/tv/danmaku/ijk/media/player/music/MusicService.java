/*
 * A bound service that holds whichever AudioView it is given and hands itself to clients through
 * LocalBinder. Each start command builds a fresh notification manager, and on O and later it uses
 * that manager's notification for startForeground. The manager reference is cleared on destroy.
 * When the task is removed, the service stops itself only if nothing is playing.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.ui.AudioView;

/**
 * Keeps audio playback alive while the app is in the background and runs as a
 * foreground service with a notification on Android O and later.
 */
public class MusicService extends Service {
    private final IBinder mIBinder = new LocalBinder();
    private MusicNotificationManager mMusicNotificationManager;
    /**
     * Set from outside via setAudioView and null until then, which isPlaying treats as not
     * playing.
     */
    private AudioView mAudioView;

    public final AudioView getAudioView() {
        return mAudioView;
    }

    public MusicNotificationManager getMusicNotificationManager() {
        return mMusicNotificationManager;
    }

    public boolean isPlaying() {
        return mAudioView != null && mAudioView.isPlaying();
    }

    public class LocalBinder extends Binder {

        /**
         * Gives bound clients the running service instance, so they can call setAudioView and the
         * getters directly in the same process.
         */
        public MusicService getInstance() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mMusicNotificationManager = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // While the audio view reports playback, the service keeps running after its task is
        // removed.
        if (!isPlaying()) {
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mMusicNotificationManager = new MusicNotificationManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(MusicNotificationManager.NOTIFICATION_ID, mMusicNotificationManager.createNotification());
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    public void setAudioView(AudioView view) {
        this.mAudioView = view;
    }
}
