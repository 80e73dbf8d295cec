/*
 * Drives an audio playback screen on top of BaseVideoController. It binds the layout's buttons and
 * seek bar, forwards clicks to mMediaPlayer, and mirrors player state back into the views.
 * Entering the playing state posts progress updates that fill the seek bar and time labels, and
 * dragging the bar suspends them until the seek is issued. A repeating animator spins the avatar
 * image, and pause and resume keep its elapsed time. Playback completion or the back button closes
 * the host activity.
 */
package tv.danmaku.ijk.media.player.controller;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privirio.common.BrowserUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.IBasePlayerView;
import tv.danmaku.ijk.media.player.ui.ShapedImageView;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

public class AudioController extends BaseVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public final static String AUDIO_PLAYER_MODE = "audio_player_mode";

    private LinearLayout mControlLayout;
    private TextView mCurrTime, mTotalTime;
    private ImageView mImagePlayPause, mImagePrevious, mImageNext, mImagePlayMode;
    private ShapedImageView mSingerAvatar;
    private TextView mAudioTitle, mAudioSinger;
    private ObjectAnimator mAnimator;
    private long mCurrentAnimationTime;

    public final static int PLAY_LIST = 1;
    public final static int PLAY_LOOP = 2;
    public final static int PLAY_RANDOM = 3;

    /**
     * Cycles PLAY_LIST, PLAY_LOOP, PLAY_RANDOM through changePlayMode and selects the loop
     * button's icon.
     */
    protected int mCurrentPlayMode = PLAY_LIST;

    private SeekBar mAudioSeekBar;
    /**
     * While true, setProgress leaves the bar alone so playback updates don't fight the user's
     * drag.
     */
    private boolean mIsDragging;

    public AudioController(Context context) {
        this(context, null);
    }

    public AudioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPlayModeImage();
    }

    @SuppressLint("ObjectAnimatorBinding")
    @Override
    protected void initView() {
        super.initView();
        mControlLayout = mControllerView.findViewById(R.id.fl_control_layout);
        mCurrTime = mControllerView.findViewById(R.id.tv_current_position);
        mTotalTime = mControllerView.findViewById(R.id.tv_duration);
        mAudioSeekBar = mControllerView.findViewById(R.id.song_seek_bar);
        mAudioSeekBar.setOnSeekBarChangeListener(this);
        mImagePlayPause = mControllerView.findViewById(R.id.btn_play_pause);
        mImagePlayPause.setOnClickListener(this);
        mImagePrevious = mControllerView.findViewById(R.id.btn_previous);
        mImagePrevious.setOnClickListener(this);
        mImageNext = mControllerView.findViewById(R.id.btn_next);
        mImageNext.setOnClickListener(this);
        mImagePlayMode = mControllerView.findViewById(R.id.btn_loop);
        mImagePlayMode.setOnClickListener(this);
        mAudioTitle = mControllerView.findViewById(R.id.toolbar_title_name);
        mAudioSinger = mControllerView.findViewById(R.id.toolbar_title_author);
        mSingerAvatar = mControllerView.findViewById(R.id.song_logo);
        mControllerView.findViewById(R.id.btn_share).setOnClickListener(this);

        mControllerView.findViewById(R.id.iv_back).setOnClickListener(this);
        // One full turn takes 15000 ms at constant speed and restarts from 0 forever until ended
        // or cancelled.
        mAnimator = ObjectAnimator.ofFloat(mSingerAvatar, "rotation", 0.0f, 360.0f);
        mAnimator.setDuration(15000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_audio_controller;
    }

    @Override
    public void show() {
        show(mDefaultTimeout);
    }

    /**
     * Pending fade-outs are removed first so only one is queued. A timeout of 0 keeps the controls
     * visible until hide is called.
     */
    private void show(int timeout) {
        if (!mShowing) {
            mControlLayout.setVisibility(VISIBLE);
            mShowing = true;
        }
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public void hide() {
        if (mShowing) {
            mControlLayout.setVisibility(GONE);
            mShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play_pause) {
            doPauseResume();
        } else if (id == R.id.btn_previous) {
            mMediaPlayer.playPre(true);
        } else if (id == R.id.btn_next) {
            mMediaPlayer.playNext(true);
        } else if (id == R.id.btn_loop) {
            changePlayMode();
        } else if (id == R.id.btn_share) {
            sharedTo();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    public int getCurrentPlayMode() {
        return mCurrentPlayMode;
    }

    /**
     * Any value outside the three modes is left as it is, and its icon is not changed.
     */
    private void changePlayMode() {
        switch (mCurrentPlayMode) {
            case PLAY_LIST:
                mCurrentPlayMode = PLAY_LOOP;
                break;
            case PLAY_LOOP:
                mCurrentPlayMode = PLAY_RANDOM;
                break;
            case PLAY_RANDOM:
                mCurrentPlayMode = PLAY_LIST;
                break;
        }
        setPlayModeImage();
    }

    private void setPlayModeImage() {
        switch (mCurrentPlayMode) {
            case PLAY_RANDOM:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_random);
                break;
            case PLAY_LOOP:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_loop);
                break;
            case PLAY_LIST:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_list);
                break;
        }
    }

    @Override
    protected int setProgress() {
        if (mMediaPlayer == null || mIsDragging) {
            return 0;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (mAudioSeekBar != null) {
            if (duration > 0) {
                mAudioSeekBar.setEnabled(true);
                // For example, position 30000, duration 120000 and a max of 1000 give progress
                // 250.
                double progress = position * 1.0 / duration * mAudioSeekBar.getMax();
                mAudioSeekBar.setProgress((int) progress);
            } else {
                mAudioSeekBar.setEnabled(false);
            }
            int percent = mMediaPlayer.getBufferedPercentage();
            // Buffering of 95% or more fills the secondary bar. Below that the percent is scaled
            // by 10, so 50 becomes 500.
            if (percent >= 95) {
                mAudioSeekBar.setSecondaryProgress(mAudioSeekBar.getMax());
            } else {
                mAudioSeekBar.setSecondaryProgress(percent * 10);
            }
        }
        if (mTotalTime != null) {
            mTotalTime.setText(stringForTime(duration));
        }
        if (mCurrTime != null) {
            mCurrTime.setText(stringForTime(position));
        }

        return position;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            // Playing posts the progress updater and marks the play/pause image selected; paused
            // clears that mark.
            case BasePlayerView.STATE_PLAYING:
                post(mShowProgress);
                mImagePlayPause.setSelected(true);
                break;
            case BasePlayerView.STATE_PAUSED:
                mImagePlayPause.setSelected(false);
                break;
            // On completion the updates stop and the bar resets before the host activity closes.
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                removeCallbacks(mShowProgress);
                mAudioSeekBar.setProgress(0);
                mAudioSeekBar.setSecondaryProgress(0);
                finish();
                break;
            case BasePlayerView.STATE_IDLE:
                mAudioSeekBar.setProgress(0);
                mAudioSeekBar.setSecondaryProgress(0);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Only the time label previews the drag target; the seek itself waits for
        // onStopTrackingTouch. For example, duration 200000, progress 500 and max 1000 preview
        // 100000.
        long newPosition =  mMediaPlayer.getDuration() * progress / mAudioSeekBar.getMax();
        if (mCurrTime != null) mCurrTime.setText(stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the progress updater and the fade-out are removed so neither moves the bar nor
        // hides the controls mid-drag.
        mIsDragging = true;
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration =  mMediaPlayer.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / mAudioSeekBar.getMax();
        // The seek is issued before the dragging flag clears and updates restart, so the next
        // update reads the new position.
        mMediaPlayer.seekTo((int) newPosition);
        mIsDragging = false;
        post(mShowProgress);
    }


    public void stopAnimation() {
        stopAnimation(mSingerAvatar);
    }

    /**
     * The elapsed play time is saved before cancel so resumeAnimation can continue at the same
     * angle.
     */
    public void pauseAnimation() {
        if (mAnimator != null) {
            mCurrentAnimationTime = mAnimator.getCurrentPlayTime();
            mAnimator.cancel();
        }

    }

    public void resumeAnimation() {
        if (mAnimator != null) {
            // start begins from 0, so the saved time is applied after it to jump back to where the
            // spin paused.
            mAnimator.start();
            mAnimator.setCurrentPlayTime(mCurrentAnimationTime);
        }
    }

    public void rotateAlbum() {
        mAnimator.start();
    }

    public void setPlayMessage(String name, String singer, String imageUrl) {
        mAudioTitle.setText(name);
        mAudioSinger.setText(singer);
    }

    /**
     * Ending the animator and zeroing the saved time make the next resume start from angle 0.
     */
    private void stopAnimation(View view) {
        if (mAnimator != null) {
            mAnimator.end();
        }
        view.clearAnimation();
        mCurrentAnimationTime = 0;
    }

    public void sharedTo() {
        if (mMediaPlayer != null) {
            Uri uri = mMediaPlayer.getCurUri();
            if (uri != null) {
                String scheme = uri.getScheme();
                String filePath = null;
                // content: and network URIs have no file path, so sharing them falls to the "not
                // supported" toast. A path with no scheme is passed on as the whole URI string.
                if ("content".equals(scheme)) {
                    filePath = null;
                } else if ("file".equals(scheme)) {
                    filePath = uri.getPath();
                } else if (scheme == null) {
                    filePath = uri.toString();
                }

                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(getContext(), R.string.ijkplayer_no_support_shared, Toast.LENGTH_SHORT).show();
                } else {
                    BrowserUtils.shareFile(getContext(), new File(filePath), "audio/*");
                }
            }
        }
    }

    /**
     * Nothing happens when the view's context leads to no activity.
     */
    private void finish() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return;
        activity.finish();
    }
}
