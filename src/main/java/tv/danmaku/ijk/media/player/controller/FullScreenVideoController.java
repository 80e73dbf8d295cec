/*
 * Drives the control overlay of a full-screen video player, which has a portrait and a landscape
 * variant, each with its own play button, seek bar, time labels and lock button. The constructor
 * binds both variants, lays out the one for the current orientation through changeOverlay and
 * starts a sensor orientation listener. The player is attached later through setMediaPlayer, and
 * many methods return early until then. Orientation handling shares curIsVerticalScreen,
 * isManualRotation and the inherited mIsLocked: the orientation button sets isManualRotation so
 * the sensor stops rotating, and a later configuration change schedules clearing it after five
 * seconds. Playback state changes arrive through setPlayState, which drives the loading spinner,
 * resets the seek bars and finishes the activity on completion.
 */
package tv.danmaku.ijk.media.player.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privirio.common.BrowserUtils;
import com.privirio.common.ToastUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.dialog.PlaySpeedDialog;
import tv.danmaku.ijk.media.player.dialog.VideoPropertyDialog;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.IBasePlayerView;
import tv.danmaku.ijk.media.player.utils.FileSizeUtil;
import tv.danmaku.ijk.media.player.utils.PlayerDialogUtils;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;
import tv.danmaku.ijk.media.player.utils.VideoPropertyUtil;

/**
 * Reads and writes state inherited from GestureVideoController (mMediaPlayer, mIsLocked, mShowing,
 * mFadeOut, mShowProgress, mDefaultTimeout) and acts as the click listener for the overlay
 * buttons.
 */
public class FullScreenVideoController extends GestureVideoController implements View.OnClickListener {

    /**
     * True while the title bar scroll view is at its left end; toggleScrollViewTitleBar flips it,
     * and the scroll posted from curInitView sets it to false after moving to the right end.
     */
    private boolean isScrollViewTitleBarShow = false;
    /**
     * Set by doStartStopFullScreen; while true the sensor listener requests no rotation and
     * onConfigurationChanged does not switch overlays. forbidAutoRotation clears it.
     */
    private boolean isManualRotation = false;
    private OrientationEventListener mOrientationListener;
    private Dialog mConvertToMp3Dialog;
    private PlaySpeedDialog mPlaySpeedDialog;
    private ImageView mPlaySpeed;
    private ImageView mPlayShared;
    private ImageView mPlayInfo;
    private ImageView mPlaySound;
    private ImageView mPlayMore;

    /**
     * Portrait overlay; changeOverlay makes either this or mOverlayHorizontal visible and hides
     * the other.
     */
    RelativeLayout mOverlayVertical;
    RelativeLayout mOverlayHorizontal;
    LinearLayout mTitleLayout;
    TextView mTitle;
    ImageView mBackButton;

    private ImageView mPlayButton;
    private ImageView mPlayButton1;
    private ImageView mPlayLock;//锁屏按钮
    private ImageView mPlayLockLandscape;//锁屏按钮
    private ImageView mPlayNext1;
    private ImageView mPlayPre;
    private ImageView mPlayNext;
    private ImageView mPlayerOrient;
    private ImageView mPlayerOrient1;
    private TextView mPlayerTime;
    private TextView mPlayerDuration;
    private TextView mPlayerTime1;
    private TextView mPlayerDuration1;
    private SeekBar mPlayerSeekbar;
    private SeekBar mPlayerSeekbar1;
    private ProgressBar mLoadingProgress;


    private VideoPropertyDialog mPropertyDialog;
    private ImageView mPlayFetchAudio;
    private boolean isInMultiWindowMode;

    /**
     * True while the user drags a seek bar; setProgress then returns 0 without touching the views,
     * so periodic updates do not move the bar under the finger.
     */
    private boolean mDragging;
    /**
     * Orientation the overlays were last laid out for; the show, hide, progress and play-button
     * code uses it to pick the portrait or the landscape views.
     */
    private boolean curIsVerticalScreen;
    private LinearLayout mPlayRootTitleBar;
    private HorizontalScrollView mPlayScrollViewTitleBar;
    /**
     * Given in dp here and converted to pixels by curInitVar, which must run before changeOverlay
     * applies it as the title bar end padding.
     */
    private int mVPaddingEnd = 300;
    /**
     * After curInitVar this holds the display's heightPixels minus 60 dp in pixels; for example,
     * with 2340 height pixels at density 3 it becomes 2340 - 180 = 2160.
     */
    private int mHPaddingEnd = 60;

    public FullScreenVideoController(Context context) {
        this(context, null);
    }

    public FullScreenVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Order matters: curInitVar converts the paddings and reads multi-window mode before
     * curInitView binds the views and calls changeOverlay, which uses both.
     */
    public FullScreenVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        curInitVar();
        curInitView();
    }

    /**
     * Shows one overlay, sets the title bar end padding (the portrait value also in multi-window
     * mode), records the orientation, then reapplies the lock layout and resyncs the newly shown
     * views, because each overlay keeps its own copy of the controls.
     */
    private void changeOverlay(boolean isVerticalScreen) {
        (isVerticalScreen ? mOverlayVertical : mOverlayHorizontal).setVisibility(VISIBLE);
        (isVerticalScreen ? mOverlayHorizontal : mOverlayVertical).setVisibility(GONE);
        mPlayRootTitleBar.setPaddingRelative(
                mPlayRootTitleBar.getPaddingStart(),
                mPlayRootTitleBar.getPaddingTop(),
                isVerticalScreen || isInMultiWindowMode ? mVPaddingEnd : mHPaddingEnd,
                mPlayRootTitleBar.getPaddingBottom());
        curIsVerticalScreen = isVerticalScreen;
        judgeIsLock();
        synAllViewStatus();
    }

    private void curInitVar() {
        // Resources.getSystem() gives the metrics of the whole display, not of this view's window.
        int screenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
        mVPaddingEnd = PlayerUtils.dp2px(getContext(), mVPaddingEnd);
        mHPaddingEnd = screenWidth - PlayerUtils.dp2px(getContext(), mHPaddingEnd);
        // Only called here, so changeOverlay always uses the multi-window state captured at
        // construction.
        inMultiWindowMode();
    }

    private void curInitView() {
        mOverlayVertical = findViewById(R.id.progress_overlay);
        mOverlayHorizontal = findViewById(R.id.progress_overlay1);
        mTitleLayout = findViewById(R.id.player_title);
        mTitle = findViewById(R.id.player_overlay_title);
        mBackButton = findViewById(R.id.player_overlay_back);
        mPlayerTime = findViewById(R.id.player_overlay_time);
        mPlayerDuration = findViewById(R.id.player_overlay_length);
        mPlayButton = findViewById(R.id.player_overlay_play);
        mPlayPre = findViewById(R.id.player_btn_rewind);
        mPlayNext = findViewById(R.id.player_btn_forward);
        mPlayerOrient = findViewById(R.id.player_overlay_orientation);
        mPlayerSeekbar = findViewById(R.id.player_overlay_seekbar);
        mLoadingProgress = findViewById(R.id.loading);
        mPlayLock = findViewById(R.id.btn_video_lock);
        mPlaySpeed = findViewById(R.id.iv_speed);
        mPlayShared = findViewById(R.id.iv_shared);
        mPlayInfo = findViewById(R.id.iv_info);
        mPlaySound = findViewById(R.id.iv_sound);
        mPlayMore = findViewById(R.id.iv_more);
        mPlayScrollViewTitleBar = findViewById(R.id.hsv_title);
        mPlayRootTitleBar = findViewById(R.id.llyt_root_title_bar);
        mPlayNext1 = findViewById(R.id.player_overlay_next);

        // Portrait and landscape buttons all go to onClick, which tells them apart by view id.
        mPlayButton.setOnClickListener(this);
        mPlayerOrient.setOnClickListener(this);
        mPlayPre.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mPlayNext.setOnClickListener(this);
        mPlayLock.setOnClickListener(this);
        mPlaySpeed.setOnClickListener(this);
        mPlayShared.setOnClickListener(this);
        mPlayInfo.setOnClickListener(this);
        mPlaySound.setOnClickListener(this);
        mPlayMore.setOnClickListener(this);
        mPlayNext1.setOnClickListener(this);

        // Landscape counterparts of the play button, orientation button, time labels, seek bar and
        // lock button bound above.
        mPlayButton1 = findViewById(R.id.player_overlay_play1);
        mPlayerOrient1 = findViewById(R.id.player_overlay_orientation1);
        mPlayerTime1 = findViewById(R.id.player_overlay_time1);
        mPlayerDuration1 = findViewById(R.id.player_overlay_length1);
        mPlayerSeekbar1 = findViewById(R.id.player_overlay_seekbar1);
        mPlayLockLandscape = findViewById(R.id.player_overlay_lock);
        mPlayButton1.setOnClickListener(this);
        mPlayerOrient1.setOnClickListener(this);
        mPlayLockLandscape.setOnClickListener(this);

        // Lays out the starting overlay before any player is set, so synAllViewStatus returns
        // early at this point.
        curIsVerticalScreen = isVerticalScreen();
        changeOverlay(curIsVerticalScreen);
        mPlayerSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mPlayerSeekbar1.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // Posted so the scroll runs after layout, when the scroll view has a width; if fullScroll
        // cannot move, scrollTo the right edge is used instead, leaving the title bar at its right
        // end to match isScrollViewTitleBarShow being false.
        mPlayScrollViewTitleBar.post(new Runnable() {
            @Override
            public void run() {
                if (!mPlayScrollViewTitleBar.fullScroll(View.FOCUS_RIGHT)) {
                    mPlayScrollViewTitleBar.scrollTo(mPlayScrollViewTitleBar.getRight(), 0);
                }
                isScrollViewTitleBarShow = false;
            }
        });
        // Shows the controller with the default timeout, then enables the sensor listener, which
        // stays on until onDetachedFromWindow.
        show();
        initOrientationListener();
    }

    /**
     * Closes the hosting activity, found by scanning the context chain; does nothing when none is
     * found.
     */
    private void finish() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /**
     * Hides only the current orientation's overlay and lock button; the other overlay is already
     * gone after changeOverlay.
     */
    private void hideAllViews() {
        mTitleLayout.setVisibility(GONE);
        (curIsVerticalScreen ? mOverlayVertical : mOverlayHorizontal).setVisibility(GONE);
        (curIsVerticalScreen ? mPlayLock : mPlayLockLandscape).setVisibility(GONE);
    }

    private void inMultiWindowMode() {
        // Activity.isInMultiWindowMode exists from API 24; on older versions the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity == null) {
                return;
            }
            isInMultiWindowMode = activity.isInMultiWindowMode();
        }
    }

    private void initOrientationListener() {
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                Context context = getContext();
                Activity activity = null;
                // Only a context that is itself an Activity counts here, unlike finish, which
                // scans the context chain.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
                if (activity == null) {
                    return;
                }
                // Angles 0–30 or 330 and up mean the device is held upright: with auto-rotate on,
                // no manual rotation pending and the activity in landscape, portrait is requested.
                // For example 345 takes this branch and 270 the next; -1, reported when the device
                // lies flat, matches neither and requests nothing.
                if (orientation >= 0 && orientation <= 30 || orientation >= 330) {
                    if (!isManualRotation && PlayerUtils.isAutoRotate(getContext()) &&
                            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (orientation >= 230 && orientation <= 310 && !isManualRotation &&
                        PlayerUtils.isAutoRotate(getContext())) {
                    // Angles 230–310 mean the device is on its side; landscape is requested only
                    // when the activity is still portrait. Angles 31–229 and 311–329 request
                    // nothing.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Returns true when the context is not an Activity; otherwise reads the configuration, so any
     * orientation other than portrait counts as not vertical.
     */
    private boolean isVerticalScreen() {
        Context context = getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return true;//默认竖屏
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**判断视屏是否在锁屏状态下*/
    private void judgeIsLock() {
        // When locked, hideAllViews also hides the lock button, and resumeLockView below shows it
        // again so the user can still unlock.
        if (mIsLocked) {
            hideAllViews();
        } else {
            showAllViews();
        }
        // Exactly one lock button is visible, matching the current orientation, and its selected
        // state mirrors mIsLocked.
        resumeLockView();
    }

    private void resumeLockView() {
        if (curIsVerticalScreen) {
            mPlayLock.setVisibility(VISIBLE);
            mPlayLockLandscape.setVisibility(GONE);
            mPlayLock.setSelected(mIsLocked);
        } else {
            mPlayLock.setVisibility(GONE);
            mPlayLockLandscape.setVisibility(VISIBLE);
            mPlayLockLandscape.setSelected(mIsLocked);
        }
    }

    /**
     * Takes the current overlay's play button and sets ic_media_pause while not playing and
     * ic_media_play while playing, the same mapping setPlayState uses for STATE_PAUSED and
     * STATE_PLAYING.
     */
    private void setPlaybtn() {
        if (mMediaPlayer == null) {
            return;
        }
        ImageView playBtn;
        int drawID;
        if (curIsVerticalScreen) {
            playBtn = mPlayButton;
            drawID = !mMediaPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play;
        } else {
            playBtn = mPlayButton1;
            drawID = !mMediaPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play;
        }
        playBtn.setImageResource(drawID);
    }

    /**
     * Brings the views of the overlay now shown up to the player: play button, progress and mute.
     * Does nothing before a player is set, as when the constructor lays out the first overlay.
     */
    private void synAllViewStatus() {
        if (mMediaPlayer == null) {
            return;
        }
        setPlaybtn();
        setProgress();
        mPlaySound.setSelected(mMediaPlayer.isMute());
    }

    @Override
    public void show() {
        // While locked, showing only reapplies the lock layout and starts no fade timer; otherwise
        // the controller shows for mDefaultTimeout.
        if (mIsLocked) {
            judgeIsLock();
        } else {
            show(mDefaultTimeout);
        }
    }

    /**
     * show controller，more than 0 milliseconds after hide controller
     */
    private void show(int timeout) {
        // mShowing stops views from being shown twice, but the pending fade is cancelled on each
        // call, so each call extends the visible time; a timeout of 0 keeps the controller up
        // until hide is called.
        if (!mShowing) {
            showAllViews();
            mShowing = true;
        }
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    private void showAllViews() {
        mTitleLayout.setVisibility(VISIBLE);
        (curIsVerticalScreen ? mOverlayVertical : mOverlayHorizontal).setVisibility(VISIBLE);
        (curIsVerticalScreen ? mPlayLock : mPlayLockLandscape).setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // While locked, hide leaves mShowing unchanged and reapplies the locked layout, which
        // keeps only the lock button visible.
        if (mIsLocked) {
            judgeIsLock();
            return;
        }
        if (mShowing) {
            hideAllViews();
            mShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each click first re-shows the controller and restarts its fade timer, so the overlay
        // stays up while the user works with it.
        show();
        if (id == R.id.player_overlay_play || id == R.id.player_overlay_play1) {
            doPauseResume();
        } else if (id == R.id.player_overlay_orientation || id == R.id.player_overlay_orientation1) {
            doStartStopFullScreen();
        } else if (id == R.id.player_btn_rewind) {
            mMediaPlayer.playPre(true);
        } else if (id == R.id.player_btn_forward ||
                id == R.id.player_overlay_next) {
            mMediaPlayer.playNext(true);
        } else if (id == R.id.player_overlay_back) {
            // In portrait, back closes the activity; in landscape it rotates back to portrait
            // instead.
            if (isVerticalScreen()) {
                finish();
            } else {
                doStartStopFullScreen();
            }
        } else if (id == R.id.btn_video_lock) {//锁屏幕
            // Each lock button toggles the same mIsLocked state, whichever orientation is showing.
            mIsLocked = !mIsLocked;
            mPlayLock.setSelected(mIsLocked);
            judgeIsLock();
        } else if (id == R.id.player_overlay_lock) {
            mIsLocked = !mIsLocked;
            mPlayLockLandscape.setSelected(mIsLocked);
            judgeIsLock();
        } else if (id == R.id.iv_speed) {//播放倍速
            showSpeedDialog();
        } else if (id == R.id.iv_shared) {//分享
            sharedTo();
        } else if (id == R.id.iv_info) {//信息
            showPropertyDialog();
        } else if (id == R.id.iv_sound) {//静音播放
            // Toggles mute on the player and mirrors it in the sound button's selected state;
            // volumeChange later clears the mute when the volume changes.
            boolean mute = !mMediaPlayer.isMute();
            mMediaPlayer.setMute(mute);
            mPlaySound.setSelected(mute);
        } else if (id == R.id.iv_more) {//更多
            //滑动标题栏
            toggleScrollViewTitleBar();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fullscreen_controller;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When isManualRotation is set, doStartStopFullScreen has already switched the overlay, so
        // only the delayed clearing of the flag is scheduled; otherwise the overlay follows the
        // new orientation and the controller is shown.
        if (isManualRotation) {
            // delay 5 secs
            postDelayed(forbidAutoRotation, 5000);
        } else {
            changeOverlay(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            show(mDefaultTimeout);
        }
    }

    /**
     * Clearing the flag lets the sensor listener rotate again and lets later configuration changes
     * switch the overlay.
     */
    Runnable forbidAutoRotation = new Runnable() {
        @Override
        public void run() {
            isManualRotation = false;
        }
    };

    @Override
    public void setPlayerState(int playerState) {
        // The given state is ignored; only gesture handling is turned on.
        mIsGestureEnabled = true;
    }

    @Override
    public void setPlayState(int playState) {
        // The base class handles the state first; each case below then adjusts the spinner,
        // overlays and lock.
        super.setPlayState(playState);
        switch (playState) {
            case BasePlayerView.STATE_ERROR:
                mLoadingProgress.setVisibility(GONE);
                mTitleLayout.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_IDLE:
                // Idle unlocks both this controller and the player, then zeroes both seek bars so
                // the next item starts from an empty bar.
                hide();
                mIsLocked = false;
                mMediaPlayer.setLock(false);
                //强制重置seekbar
                mPlayerSeekbar.setProgress(0);
                mPlayerSeekbar.setSecondaryProgress(0);
                mPlayerSeekbar1.setProgress(0);
                mPlayerSeekbar1.setSecondaryProgress(0);
                mLoadingProgress.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PREPARING:
                mLoadingProgress.setVisibility(VISIBLE);
                // The title is set when preparing starts, so it shows before playback begins.
                mTitle.setText(mMediaPlayer.getTitle());
                break;
            case BasePlayerView.STATE_PLAYING:
                // Starts the periodic progress updates driven by the base class's mShowProgress.
                post(mShowProgress);
                (curIsVerticalScreen ? mPlayButton : mPlayButton1).setImageResource(R.drawable.ic_media_play);
                mLoadingProgress.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PAUSED:
                (curIsVerticalScreen ? mPlayButton : mPlayButton1).setImageResource(R.drawable.ic_media_pause);
                break;
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                // Completion unlocks, stops the progress updates and closes the activity.
                hide();
                removeCallbacks(mShowProgress);
                mIsLocked = false;
                mMediaPlayer.setLock(false);
                finish();
                break;
            case BasePlayerView.STATE_BUFFERING:
                mLoadingProgress.setVisibility(VISIBLE);
                break;
            case BasePlayerView.STATE_BUFFERED:
                mLoadingProgress.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置时间，单位为毫秒
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long duration = mMediaPlayer.getDuration();
            // Progress is read as thousandths of the duration: for a 120000 ms video at progress
            // 250 the target is 120000 * 250 / 1000 = 30000 ms. The product is computed as long,
            // so it does not overflow int.
            long newPosition = (duration * seekBar.getProgress()) / 1000;
            mMediaPlayer.seekTo((int) newPosition);
            if (mPlayerTime != null) {
                mPlayerTime.setText(stringForTime((int) newPosition));
            }
            // mDragging must be cleared before progress updates resume, because setProgress skips
            // its work while it is set.
            mDragging = false;
            post(mShowProgress);
            show();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            // Stops progress updates and the fade timer for the drag, so the bar is not moved
            // under the finger and the controller stays visible; onStopTrackingTouch restarts
            // both.
            removeCallbacks(mShowProgress);
            removeCallbacks(mFadeOut);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the time label here; progress set by code returns at once.
            if (!fromUser) {
                return;
            }
            long duration = mMediaPlayer.getDuration();
            long newPosition = (duration * progress) / 1000;
            TextView timeView = curIsVerticalScreen ? mPlayerTime : mPlayerTime1;
            if (timeView != null) {
                timeView.setText(stringForTime((int) newPosition));
            }
        }
    };

    @Override
    protected int setProgress() {
        // Returns the current position in ms, or 0 when there is no player or a drag is in
        // progress.
        if (mMediaPlayer == null || mDragging) {
            return 0;
        }
        SeekBar seekBar;
        TextView durationView;
        TextView timeView;
        if (curIsVerticalScreen) {
            seekBar = mPlayerSeekbar;
            durationView = mPlayerDuration;
            timeView = mPlayerTime;
        } else {
            seekBar = mPlayerSeekbar1;
            durationView = mPlayerDuration1;
            timeView = mPlayerTime1;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Progress is position / duration scaled to the bar's max; for example 30000 of
                // 120000 ms with a max of 1000 gives 250. A duration of 0 or less disables the bar
                // instead.
                seekBar.setProgress((int) (position * 1.0 / duration * seekBar.getMax()));
            } else {
                seekBar.setEnabled(false);
            }
            int percent = mMediaPlayer.getBufferedPercentage();
            // Buffered percent is placed on the same thousandths scale as percent * 10, so 50
            // gives 500, and 95 or more fills the bar completely.
            seekBar.setSecondaryProgress(percent >= 95 ? seekBar.getMax() : percent * 10);
        }
        if (durationView != null) {
            durationView.setText(stringForTime(duration));
        }
        if (timeView != null) {
            timeView.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * 分享
     * */
    public void sharedTo() {
        if (mMediaPlayer == null) {
            return;
        }
        Uri uri = mMediaPlayer.getCurUri();
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String videoPath = null;
        // A content or network URI carries no file path, so sharing falls through to the "not
        // supported" toast.
        if ("content".equals(scheme)) {
            // Content URIs are treated as having no shareable path, so the toast below is shown.
            videoPath = null;
        } else if ("file".equals(scheme)) {
            videoPath = uri.getPath();
        } else if (scheme == null) {
            // A path with no scheme is passed on as the whole URI string; other schemes, such as
            // http, have no file to share.
            videoPath = uri.toString();
        }
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showToast(getContext(), R.string.ijkplayer_no_support_shared, false);
            return;
        }
        BrowserUtils.shareFile(getContext(), new File(videoPath), "video/*");
    }

    /**
     * 显示转码对话框
     */
    public void showConvertToMp3Dialog() {
        // Dismisses any earlier dialog first so only one is held; only the positive button runs
        // convertToMp3.
        dismissConvertToMp3Dialog();
        mConvertToMp3Dialog = PlayerDialogUtils.showDialog(getContext(), R.string.convert_mp3_tips, 0,
                R.string.ijkplayer_btn_ok, R.string.ijkplayer_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        convertToMp3();
                    }
                });
    }

    public void dismissConvertToMp3Dialog() {
        if (mConvertToMp3Dialog != null) {
            mConvertToMp3Dialog.dismiss();
            mConvertToMp3Dialog = null;
        }
    }

    /**
     * 转换MP3
     * */
    public void convertToMp3() {
        if (mMediaPlayer == null) {
            return;
        }
        Uri uri = mMediaPlayer.getCurUri();
        if (uri == null) {
            return;
        }
        String title = mMediaPlayer.getTitle();
        String videoPath = uri.toString();
    }

    private void showSpeedDialog() {
        // The dialog is created once and reused; its listener reads mMediaPlayer when the speed
        // changes, so it acts on whichever player is set at that moment.
        if (mPlaySpeedDialog == null) {
            mPlaySpeedDialog = new PlaySpeedDialog(getContext());
            mPlaySpeedDialog.setSpeedChangeListener(new PlaySpeedDialog.IPlaySpeedChangeListener() {
                @Override
                public void changeSpeed(float speed) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSpeed(speed);
                    }
                }
            });
        }
        if (mMediaPlayer != null) {
            // Refreshes the selected speed from the player each time the dialog opens.
            mPlaySpeedDialog.setCurrentSpeed(mMediaPlayer.getSpeed(1.0f));
        }
        mPlaySpeedDialog.show();
    }

    @Override
    protected void doStartStopFullScreen() {
        Context context = getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }
        // Marks the rotation as manual before requesting it, so the sensor listener makes no
        // competing request and onConfigurationChanged leaves the overlay as set below.
        isManualRotation = true;
        int currentOrientation = getResources()
                .getConfiguration().orientation;
        int orientation;
        // Any orientation other than portrait, landscape included, flips to portrait.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(orientation);
        boolean isPortraitRequest = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The overlay is switched at once from the requested orientation rather than after the
        // configuration change.
        changeOverlay(isPortraitRequest);
    }

    @Override
    public void setMediaPlayer(IBasePlayerView mediaPlayer) {
        super.setMediaPlayer(mediaPlayer);
        // Syncs the sound button with the new player's mute state; the player passed in must not
        // be null here.
        mPlaySound.setSelected(mMediaPlayer.isMute());
    }

    /**
     * 移动切换标题栏的位置
     */
    private void toggleScrollViewTitleBar() {
        // Alternates the title bar between its right and left ends; when fullScroll cannot move,
        // it scrolls straight to that edge instead.
        if (isScrollViewTitleBarShow) {
            if (!mPlayScrollViewTitleBar.fullScroll(View.FOCUS_RIGHT)) {
                mPlayScrollViewTitleBar.scrollTo(mPlayScrollViewTitleBar.getRight(), 0);
            }
        } else {
            if (!mPlayScrollViewTitleBar.fullScroll(View.FOCUS_LEFT)) {
                mPlayScrollViewTitleBar.smoothScrollTo(0, 0);
            }
        }
        isScrollViewTitleBarShow = !isScrollViewTitleBarShow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the sensor and dismisses every dialog, dropping the references; the sensor is
        // enabled only from curInitView, so a later re-attach does not restart it.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        dismissConvertToMp3Dialog();
        if (mPlaySpeedDialog != null) {
            mPlaySpeedDialog.dismiss();
            mPlaySpeedDialog = null;
        }
        if (mPropertyDialog != null) {
            mPropertyDialog.dismiss();
            mPropertyDialog = null;
        }
    }

    /**
     * 拖动
     * */
    @Override
    public void onSeek(int position) {
        super.onSeek(position);
        // Acts only while the player is in a playback state: writes the seek position to the
        // portrait time label and posts a progress refresh.
        if (mMediaPlayer != null && mMediaPlayer.isInPlaybackState()) {
            if (mPlayerTime != null) {
                mPlayerTime.setText(stringForTime(position));
            }
            post(mShowProgress);
        }
    }

    /**
     * 视频属性介绍
     * */
    private void showPropertyDialog() {
        // The dialog is created once, but its data is recomputed from the current URI on every
        // open; with no URI nothing is shown.
        if (mPropertyDialog == null) {
            mPropertyDialog = new VideoPropertyDialog(getContext());
        }
        if (mMediaPlayer.getCurUri() == null) {
            return;
        }
        String videoPath = mMediaPlayer.getCurUri().toString();
        String fileName = mMediaPlayer.getTitle();
        String fileFolder = VideoPropertyUtil.getFileLocation(videoPath);
        String fileSize = FileSizeUtil.getAutoFileOrFilesSize(videoPath);
        String fileType = VideoPropertyUtil.getFileFormat(videoPath);
        int[] videoSize = mMediaPlayer.getVideoSize();
        // Resolution text joins the first two entries of getVideoSize with " * ".
        String videoProperty = videoSize[0] + " * " + videoSize[1];
        // The duration is turned from ms into whole seconds before formatting; for example 125400
        // ms gives 125.
        String videoDuration = VideoPropertyUtil.formatTimeInSecs(mMediaPlayer.getDuration() / 1000);
        mPropertyDialog.setData(fileName, fileFolder, fileSize, fileType, videoProperty, videoDuration);
        mPropertyDialog.show();
    }

    @Override
    public void volumeChange(int volume) {
        super.volumeChange(volume);
        // A volume change ends mute, keeping the sound button's selected state in step with the
        // player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isMute()) {
                mMediaPlayer.setMute(false);
                mPlaySound.setSelected(false);
            }
        }
    }
}
