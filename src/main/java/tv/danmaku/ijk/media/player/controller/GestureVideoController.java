package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Controller that also answers touches on the picture: a tap shows or hides the controls, a double
 * tap plays or pauses, a sideways slide seeks (once the finger lifts) and an upright slide sets the
 * volume. Slides work only once mIsGestureEnabled is set, and none while locked.
 */
public abstract class GestureVideoController extends BaseVideoController {
    // A slide across the whole width moves playback by this many milliseconds.
    private static final int SLIDE_SEEK_RANGE = 120000;

    protected boolean mIsGestureEnabled;
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    private boolean mFirstTouch;
    private boolean mChangePosition;
    private int mStreamVolume;
    /**
     * -1 means no seek is pending; a sideways slide sets it, and lifting the finger applies and
     * clears it.
     */
    private int mSeekPosition = -1;

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The application context keeps the service from holding on to an activity.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        // Checked after the detector has seen the event, so the slide's last move is counted
        // before the seek.
        if (event.getAction() == MotionEvent.ACTION_UP && mSeekPosition >= 0) {
            onSeek(mSeekPosition);
            mSeekPosition = -1;
        }
        // Events the detector did not handle still get the view's own handling, such as click
        // listeners.
        return handled || super.onTouchEvent(event);
    }

    /**
     * Called when a sideways slide ends, with the position it reached.
     */
    public void onSeek(int position) {
        mMediaPlayer.seekTo(position);
    }

    /**
     * Called while an upright slide moves, with the music volume it reached.
     */
    public void volumeChange(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mFirstTouch = true;
            // Volume at the start of the touch; upright slides are measured from it, not from the
            // last step.
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mShowing) {
                hide();
            } else {
                show();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mIsLocked && mMediaPlayer != null) {
                doPauseResume();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 can be null when the detector did not see the down event.
            if (e1 == null || !mIsGestureEnabled || mIsLocked || mMediaPlayer == null
                    || !mMediaPlayer.isInPlaybackState()) {
                return false;
            }
            // The first move decides whether this slide seeks or changes the volume.
            if (mFirstTouch) {
                // A tie counts as a seek.
                mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
                mFirstTouch = false;
            }
            if (mChangePosition) {
                // The total distance from where the finger went down, not the distance of the last
                // step.
                slideToChangePosition(e2.getX() - e1.getX());
            } else {
                // Reversed so that a slide up, toward a smaller y, raises the volume.
                slideToChangeVolume(e1.getY() - e2.getY());
            }
            return true;
        }
    }

    private void slideToChangePosition(float deltaX) {
        int width = getMeasuredWidth();
        if (width <= 0) {
            return;
        }
        int duration = (int) mMediaPlayer.getDuration();
        // A slide over half the width adds 60000 ms to the current position: 540 px on a 1080 px
        // view.
        int position = (int) (mMediaPlayer.getCurrentPosition() + deltaX / width * SLIDE_SEEK_RANGE);
        // Kept within 0..duration.
        mSeekPosition = Math.max(0, Math.min(position, duration));
    }

    private void slideToChangeVolume(float deltaY) {
        int height = getMeasuredHeight();
        if (height <= 0) {
            return;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A slide over the whole height sweeps the full range: 500 of 1000 px up, with max 15 and
        // a start of 3, gives 10.
        int volume = (int) (mStreamVolume + deltaY / height * max);
        volumeChange(Math.max(0, Math.min(volume, max)));
    }
}
