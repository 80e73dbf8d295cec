/*
 * Unlike ijkplayer's AbstractMediaPlayer, which implements IMediaPlayer with a listener per event,
 * this stub keeps one PlayerEventListener set by bindVideoView.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Stand-in for ijkplayer's AbstractMediaPlayer (the native player is not available here): the
 * members BasePlayerView and VideoView call, with the listener that gets the player's events.
 */
public abstract class AbstractMediaPlayer {
    protected IMediaPlayer.PlayerEventListener mPlayerEventListener;

    public void bindVideoView(IMediaPlayer.PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    public abstract void initPlayer();

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers);

    public abstract void setDataSource(FileDescriptor fd);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void reset();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void seekTo(long msec);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed(float defaultSpeed);

    public abstract long getTcpSpeed();
}
