package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (its native libraries are not available here, and none
 * is loaded). It hands the work to the platform's android.media.MediaPlayer and delivers the
 * player's events to the bound listener on the main thread. Like ijkplayer's default
 * (start-on-prepared), playback starts as soon as the source is prepared.
 */
public class IjkMediaPlayer extends AbstractMediaPlayer {
    /** Prefix BasePlayerView puts before network URLs for ijkplayer; MediaPlayer takes the bare URL. */
    private static final String ASYNC = "async:";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private int mBufferedPercentage;
    private float mSpeed = 1.0f;
    // Set when the last setDataSource failed; prepareAsync then reports the error.
    private boolean mDataSourceFailed;

    public IjkMediaPlayer() {
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerEventListener.onPrepared();
                    }
                });
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerEventListener.onCompletion();
                    }
                });
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerEventListener.onError();
                    }
                });
                // Handled: MediaPlayer must not go on to report a completion.
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // Only the platform player's info codes arrive here; ijkplayer's own
                        // codes, such as its rotation change, never do.
                        mPlayerEventListener.onInfo(what, extra);
                    }
                });
                return true;
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerEventListener.onSeekComplete();
                    }
                });
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerEventListener.onVideoSizeChanged(width, height);
                    }
                });
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferedPercentage = percent;
            }
        });
    }

    /**
     * Runs the event at once on the main thread, or posts it there from any other thread.
     */
    private void deliver(Runnable event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            mMainHandler.post(event);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        String url = uri.toString();
        if (url.startsWith(ASYNC)) {
            uri = Uri.parse(url.substring(ASYNC.length()));
        }
        try {
            mMediaPlayer.setDataSource(context, uri, headers);
        } catch (Exception e) {
            mDataSourceFailed = true;
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        try {
            mMediaPlayer.setDataSource(fd);
        } catch (Exception e) {
            mDataSourceFailed = true;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        if (!mDataSourceFailed) {
            try {
                mMediaPlayer.prepareAsync();
                return;
            } catch (IllegalStateException e) {
                // reported below, like a source that could not be opened
            }
        }
        // Posted, so the listener hears of the error after the caller has marked it preparing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayerEventListener.onError();
            }
        });
    }

    @Override
    public void start() {
        mMediaPlayer.start();
        if (mSpeed != 1.0f) {
            applySpeed();
        }
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        mBufferedPercentage = 0;
        mDataSourceFailed = false;
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * MediaPlayer starts playing when given a speed, so a paused player takes it at the next
     * start().
     */
    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // Below Android M the speed is never applied, though getSpeed still reports it; ijkplayer
        // changes speed itself on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    @Override
    public float getSpeed(float defaultSpeed) {
        // defaultSpeed is ignored here; ijkplayer returns it when it cannot read the speed.
        return mSpeed;
    }

    /**
     * The platform player does not report its download rate, so there is none to give.
     */
    @Override
    public long getTcpSpeed() {
        return 0;
    }
}
