package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.controller.BaseVideoController;

/**
 * Video player view: draws the picture on a SurfaceView sized to the video, holds a controller
 * above it, and keeps the play state that BasePlayerView only reports, the mute and lock state and
 * the video size.
 */
public class VideoView extends BasePlayerView implements SurfaceHolder.Callback {
    /** Player state given to the controller: the view plays in its own place on the screen. */
    public static final int PLAYER_NORMAL = 10;

    protected BaseVideoController mVideoController;
    private RenderView mRenderView;
    private SurfaceHolder mSurfaceHolder;
    private boolean mIsLocked;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mRenderView = new RenderView(getContext());
        mRenderView.getHolder().addCallback(this);
        mPlayerContainer.addView(mRenderView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Puts the controller over the picture in place of the earlier one; null leaves none.
     */
    public void setVideoController(BaseVideoController controller) {
        // The former controller leaves the container before the new one is added, so two are never
        // stacked.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = controller;
        if (mVideoController != null) {
            // The controller gets this view before it is shown. It always starts in PLAYER_NORMAL,
            // whatever state the view is in.
            mVideoController.setMediaPlayer(this);
            mVideoController.setPlayerState(PLAYER_NORMAL);
            mPlayerContainer.addView(mVideoController, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void setPlayState(int playState) {
        // Stored first, so the controller and the listeners see the new state.
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        // BasePlayerView then reports the state that is already stored here.
        super.setPlayState(playState);
    }

    @Override
    protected void startPlay() {
        // initPlayer must come first, because setDisplay needs mMediaPlayer. If the surface does
        // not exist yet, surfaceCreated attaches it later.
        initPlayer();
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        // Keeps the screen awake while the video plays.
        setKeepScreenOn(true);
        startPrepare(false);
    }

    @Override
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            // replay(false) keeps the last position; only replay(true) goes back to 0.
            mCurrentPosition = 0;
        }
        startPrepare(true);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only the start and end of buffering change the play state; every other info code is
        // ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mRenderView.setVideoSize(width, height);
    }

    @Override
    public Uri getCurUri() {
        // A null or empty url gives null rather than an empty Uri.
        return !TextUtils.isEmpty(mCurrentUrl) ? Uri.parse(mCurrentUrl) : null;
    }

    /**
     * Width and height of the picture; both are 0 until the player has reported them.
     */
    @Override
    public int[] getVideoSize() {
        // A new array on each call, so callers cannot change the stored size.
        return new int[]{mRenderView.mVideoWidth, mRenderView.mVideoHeight};
    }

    @Override
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        // Unmuting always sets full volume 1.0, not any level set before muting.
        float volume = isMute ? 0.0f : 1.0f;
        setVolume(volume, volume);
    }

    @Override
    public boolean isMute() {
        return mIsMute;
    }

    @Override
    public void setLock(boolean locked) {
        mIsLocked = locked;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so a player created later in startPlay can draw to it.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later startPlay does not hand a destroyed surface to the player.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Surface that measures itself to the largest size of the video's aspect ratio that fits.
     */
    private static class RenderView extends SurfaceView {
        private int mVideoWidth;
        private int mVideoHeight;

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Until the size is known (0 by 0), the view takes the whole space it is given.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                // Compares the aspect ratios by cross-multiplying. A 1920x1080 video in a
                // 1000x1000 space gives a height of 1000*1080/1920 = 562, truncated. A 1080x1920
                // video gives a width of 562.
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
