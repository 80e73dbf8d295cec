package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.ui.IBasePlayerView;
import tv.danmaku.ijk.media.player.utils.VideoPropertyUtil;

/**
 * Base of the player controllers: inflates getLayoutId() into itself and calls initView(), then
 * drives the player it is given. It holds the auto-hide timeout, the progress refresh that repeats
 * while playing, the time formatting and play/pause. Subclasses show and hide their own views and
 * react to the play states.
 */
public abstract class BaseVideoController extends FrameLayout {
    protected View mControllerView;
    protected IBasePlayerView mMediaPlayer;
    protected boolean mShowing;
    protected boolean mIsLocked;
    // Milliseconds the controls stay shown after show().
    protected int mDefaultTimeout = 4000;

    protected Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the progress views, again at each next whole second while playing.
     */
    protected Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            // Repeating stops once playback stops or no player is set; the runnable has to be
            // posted again to resume.
            int position = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // Lines the next refresh up with the next whole second: at 2300 ms it waits 700
                // ms.
                postDelayed(mShowProgress, 1000 - (position % 1000));
            }
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in the constructor, before subclass field initialisers. Inflated with this as the
        // root, so mControllerView is this view itself.
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        initView();
    }

    protected abstract int getLayoutId();

    /**
     * Called once the layout is inflated, to look up its views.
     */
    protected void initView() {
    }

    public void show() {
    }

    public void hide() {
    }

    /**
     * Updates the progress views and returns the position in milliseconds.
     */
    protected int setProgress() {
        // The default reports position 0, so mShowProgress posts again after a full second.
        return 0;
    }

    /**
     * Told each play state of the player (BasePlayerView.STATE_*).
     */
    public void setPlayState(int playState) {
    }

    /**
     * Told the player state (normal, full screen or tiny) when the player takes this controller.
     */
    public void setPlayerState(int playerState) {
    }

    /**
     * Hides the controller's status view, if it has one.
     */
    public void hideStatusView() {
    }

    protected void doPauseResume() {
        // Needs a player set through setMediaPlayer; with none this throws NullPointerException.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void doStartStopFullScreen() {
        if (mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
        } else {
            mMediaPlayer.startFullScreen();
        }
    }

    public void setMediaPlayer(IBasePlayerView mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /**
     * 90500 ms gives "01:30"; an hour or more also shows the hours.
     */
    protected String stringForTime(int timeMs) {
        // Truncates to whole seconds, so 90999 ms also gives 01:30.
        return VideoPropertyUtil.formatTimeInSecs(timeMs / 1000);
    }
}
