/*
 * Declares the playback controls a player view must provide: start, pause, seek, position,
 * playlist moves and speed. Display features such as full screen, tiny window, rotation,
 * mirroring, screenshot, mute and lock have defaults that do nothing and report false or null, so
 * subclasses override only what they support.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class IBasePlayerView extends FrameLayout {

    public IBasePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public IBasePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IBasePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void start();

    /**
     * BasePlayerView.playByIndex calls this with true after choosing a new URL.
     */
    public abstract void replay(boolean replay);

    public abstract void resume();

    public abstract void pause();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(long pos);

    public abstract boolean isPlaying();

    public abstract int getBufferedPercentage();

    public abstract Uri getCurUri();

    public abstract String getTitle();

    public abstract boolean isInPlaybackState();

    public abstract boolean playNext(boolean isUserAction);

    public abstract boolean playPre(boolean isLoop);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void playRandom() {
    }

    public abstract float getSpeed(float baseSpeed);

    public abstract void setSpeed(float speed);

    public abstract long getTcpSpeed();

    public void startFullScreen() {
    }

    public void stopFullScreen() {
    }

    public boolean isFullScreen() {
        return false;
    }

    public void startTinyScreen() {
    }

    public void stopTinyScreen() {
    }

    public boolean isTinyScreen() {
        return false;
    }

    @Nullable
    public int[] getVideoSize() {
        return null;
    }

    @Nullable
    public Bitmap doScreenShot() {
        return null;
    }

    public void setScreenScale(int screenScale) {
    }

    public void setMirrorRotation(boolean enable) {
    }

    public void setViewRotation(float viewRotation) {
    }

    public void setMute(boolean isMute) {
    }

    public boolean isMute() {
        // Returns false even after setMute(true), unless a subclass overrides both methods.
        return false;
    }

    public void setLock(boolean locked) {
    }
}
