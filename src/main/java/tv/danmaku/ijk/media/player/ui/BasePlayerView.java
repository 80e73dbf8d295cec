/*
 * Drives an AbstractMediaPlayer inside a FrameLayout and moves through a list of URLs as the
 * PlayMode allows. initPlayer creates an IjkMediaPlayer, and it must run before startPrepare,
 * which returns early without one. startPrepare sets an asset descriptor or a URL with headers as
 * the source and calls prepareAsync. The player then calls back onPrepared, onSeekComplete,
 * onCompletion and onError, which seek to a saved position, repeat seeks that land off target, go
 * to the next URL, or report an error. setPlayState passes each state code to a copy of the
 * listener list. The inner AudioFocusHelper takes audio focus when playback starts or resumes and
 * gives it up on pause or release.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.content.MediaUrlTool;

public abstract class BasePlayerView extends IBasePlayerView implements IMediaPlayer.PlayerEventListener {
    /**
     * Put in front of network URLs handed to IjkMediaPlayer in startPrepare. An http URL becomes
     * "async:" followed by the whole URL, while file, content and scheme-less paths keep their
     * form.
     */
    private static final String ASYNC = "async:";

    /**
     * These state codes are sent to listeners through setPlayState and compared with
     * mCurrentPlayState in isInPlaybackState, isInIdleState and isInPauseState.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    //当前播放状态
    protected int mCurrentPlayState = STATE_IDLE;
    //媒体文件描述
    protected AssetFileDescriptor mAssetFileDescriptor;
    //状态监听器
    protected List<OnVideoViewStateChangeListener> mOnVideoViewStateChangeListeners;
    //提供媒体播放的核心组件
    protected AbstractMediaPlayer mMediaPlayer;
    //当前播放地址
    protected String mCurrentUrl;
    //播放地址集合
    protected List<String> mUrls;
    //当前播放地址的下标
    protected int curPlayerIndex;
    //网络请求附加信息
    protected Map<String, String> mHeaders;
    //装载播放器控件的容器布局
    protected FrameLayout mPlayerContainer;
    /**
     * Both are created together by start() and set to null together by release(). Every
     * AudioFocusHelper method returns early while mAudioManager is null.
     */
    protected AudioManager mAudioManager;
    protected AudioFocusHelper mAudioFocusHelper;
    //是否静音
    protected boolean mIsMute;
    //播放器模式
    private PlayMode mPlayMode = PlayMode.LIST;

    //当前播放的位置，准备完成后从此位置开始播放
    protected long mCurrentPosition;

    //目标seek位置,seek之后，播放器可能会偏移一点，偏差过大时用此位置重新seek
    private long curSeekPos;

    //重新seekTo的次数
    private int curSeekCount = 0;

    /**
     * playByIndex posts replay through this main-thread handler, so the new source is prepared
     * after the current call, such as an onCompletion callback, has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BasePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public BasePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取上一个要播放到地址下标
     *
     * @param isLoop 是否循环播放
     * @return -1及表示不处理
     */
    private int getPrePlayIndex(boolean isLoop) {
        // With 3 URLs at index 0, loop gives -1 + 3 = 2 and no loop gives -1. With a null or empty
        // list the current index comes back unchanged.
        int preIndex = curPlayerIndex;
        if (mUrls != null) {
            int urlCount = mUrls.size();
            if (urlCount > 0) {
                preIndex = curPlayerIndex - 1;
                if (preIndex < 0) {
                    if (isLoop) {
                        preIndex = preIndex + urlCount;
                    } else {
                        preIndex = -1;
                    }
                }
            }
        }
        return preIndex;
    }

    /**
     * Creates a black container that fills this view. It exists only once a subclass has called
     * this method.
     */
    protected void initView() {
        mPlayerContainer = new FrameLayout(getContext());
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mPlayerContainer, params);
    }

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        // A saved position leads to a seek instead of a start. seekTo ignores the call unless
        // isInPlaybackState holds at this point.
        if (mCurrentPosition > 0) {
            seekTo(mCurrentPosition);
        } else {
            startInPlaybackState();
        }
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void start() {
        // The manager is taken from the application context. The pair is rebuilt here after
        // release() has cleared it.
        if (mAudioFocusHelper == null) {
            mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioFocusHelper = new AudioFocusHelper();
        }
        // When idle or without a player, the subclass builds playback through startPlay. In a
        // playback state the player resumes. While preparing, in error or completed, only focus is
        // requested.
        if (isInIdleState()) {
            startPlay();
        } else if (isInPlaybackState()) {
            resume();
        }
        // Focus is asked for on every call. requestFocus returns at once when focus is already
        // held.
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.requestFocus();
        }
    }

    private void playCompleted() {
        // Automatic advance passes isUserAction false. In LIST mode with 2 URLs at index 1, the
        // next index is -1, so playback ends here. In SINGLE_LOOP the index stays the same and
        // that URL is replayed. Clearing mCurrentPosition makes the next prepare start from the
        // beginning.
        if (!playByIndex(getNextPlayIndex(false))) {
            setPlayState(STATE_PLAYBACK_COMPLETED);
            setKeepScreenOn(false);
            mCurrentPosition = 0;
        }
    }

    @Override
    public void onCompletion() {
        playCompleted();
    }

    private void repeatSeekTo() {
        // The count goes up before each repeat, and onSeekComplete checks it when this seek
        // completes.
        curSeekCount++;
        mMediaPlayer.seekTo(curSeekPos);
    }

    @Override
    public void onSeekComplete() {
        // A zero target means no seek is waiting for a check, so a seek to 0 is never verified.
        if (curSeekPos > 0) {
            // Allowed drift is 3000 ms. With a target of 60000, a landing at 58500 is accepted,
            // while a landing at 56000 (4000 off) is retried.
            long seekAtError = 3 * 1000;
            if (Math.abs(mMediaPlayer.getCurrentPosition() - curSeekPos) <= seekAtError) {
                curSeekPos = 0;
                curSeekCount = 0;
            } else {
                // seekTo resets the count to 0, and each retry raises it. Retries happen at counts
                // 0 to 3, so at most four follow the first seek, and curSeekPos then stays set.
                if (curSeekCount <= 3) {
                    repeatSeekTo();
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    /**
     * 播放下一个
     */
    @Override
    public boolean playNext(boolean isUserAction) {
        // isUserAction is not passed on. true is always sent, so the index wraps from the last URL
        // to 0 in every mode.
        return playByIndex(getNextPlayIndex(true));
    }

    @Override
    public boolean playPre(boolean isLoop) {
        return playByIndex(getPrePlayIndex(isLoop));
    }

    /**
     * 根据下标播放
     */
    protected boolean playByIndex(int index) {
        // Returns true only when a new URL was chosen and replay was scheduled. pause() acts only
        // when something is playing.
        boolean result = false;
        // The index is stored even when it is -1, so after the last item in LIST mode
        // curPlayerIndex is left at -1. Without a URL list (an asset descriptor) nothing follows.
        curPlayerIndex = index;
        if (curPlayerIndex >= 0 && mUrls != null) {
            // A non-negative index must be within mUrls.
            mCurrentUrl = mUrls.get(curPlayerIndex);
            //重置状态，并在此调用replay
            pause();
            setPlayState(STATE_IDLE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    replay(true);
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * 获取下一个待播放到地址下标
     */
    protected int getNextPlayIndex(boolean isUserAction) {
        // With 3 URLs at index 2: LIST gives -1, while LIST_LOOP or a user action gives 0.
        // SINGLE_LOOP without a user action keeps 2.
        int nextIndex = curPlayerIndex;
        if (isUserAction || mPlayMode == PlayMode.LIST || mPlayMode == PlayMode.LIST_LOOP) {
            if (mUrls != null) {
                int urlCount = mUrls.size();
                if (urlCount > 0) {
                    nextIndex = curPlayerIndex + 1;
                    if (nextIndex >= urlCount) {
                        if (isUserAction || mPlayMode == PlayMode.LIST_LOOP) {
                            nextIndex = nextIndex - urlCount;
                        } else {
                            nextIndex = -1;
                        }
                    }
                }
            }
        } else if (mPlayMode == PlayMode.SINGLE_LOOP) {
        }
        return nextIndex;
    }

    /**
     * Assumes mMediaPlayer is not null. onPrepared and resume call it only after their own checks.
     */
    protected void startInPlaybackState() {
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    @Override
    public void resume() {
        // Does nothing outside a playback state or while already playing. Focus is requested again
        // because pause() gave it up.
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            startInPlaybackState();
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.requestFocus();
            }
        }
    }

    @Override
    public void pause() {
        // Gated on isPlaying, so a pause while preparing or idle does nothing. Giving up focus
        // also clears startRequested, so a later focus gain will not restart playback.
        if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonFocus();
            }
        }
    }

    public void release() {
        // Does nothing when there is no player. Afterwards mMediaPlayer is null, and initPlayer()
        // must be called before the next prepare.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // The audio manager and helper are dropped, so the next start() creates them again.
            setKeepScreenOn(false);
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonFocus();
                mAudioManager = null;
                mAudioFocusHelper = null;
            }
            mCurrentPosition = 0;
            setPlayState(STATE_IDLE);
        }
    }

    /**
     * do not use {@link #stopPlayback()} instead {@link #release()}
     */
    @Deprecated
    public void stopPlayback() {
        release();
    }

    protected boolean isInIdleState() {
        // Also true when no player exists, so a fresh view's start() goes to startPlay.
        return mMediaPlayer == null || mCurrentPlayState == STATE_IDLE;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Caches the position in mCurrentPosition, which onPrepared seeks back to after a
            // later prepare. Outside playback this returns 0 and keeps the cache.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public float getSpeed(float baseSpeed) {
        // Reports 0 when there is no player.
        float speed = 0;
        if (mMediaPlayer != null) {
            speed = mMediaPlayer.getSpeed(baseSpeed);
        }
        return speed;
    }

    /**
     * 获取缓冲百分比
     */
    @Override
    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public void seekTo(long msec) {
        // Seeks asked for outside a playback state are dropped. skipPositionWhenPlay sets a
        // position for the next prepare instead. The target and a zero count are stored for the
        // onSeekComplete check.
        if (isInPlaybackState()) {
            curSeekPos = msec;
            curSeekCount = 0;
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public String getTitle() {
        return MediaUrlTool.getNameOfUrl(mCurrentUrl);
    }

    public String getCurPlayUrl() {
        return mCurrentUrl;
    }

    /**
     * When set, startPrepare uses this descriptor instead of any URL, and the URL list stays as it
     * was.
     */
    public void setAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor) {
        mAssetFileDescriptor = assetFileDescriptor;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Replaces the list with one URL at index 0. Its end is then reached at once: LIST mode stops
     * after it and LIST_LOOP replays it.
     */
    public void setUrl(String url, @Nullable Map<String, String> headers) {
        this.mCurrentUrl = url;
        this.mHeaders = headers;
        mUrls = new ArrayList<>();
        mUrls.add(this.mCurrentUrl);
        this.curPlayerIndex = 0;
    }

    public void setUrls(List<String> urls, int selectIndex) {
        // An index out of range drops the whole call, list included. The given list is stored as
        // is, and the headers stay unchanged.
        if (selectIndex >= 0 && selectIndex < urls.size()) {
            mUrls = urls;
            curPlayerIndex = selectIndex;
            mCurrentUrl = mUrls.get(curPlayerIndex);
        }
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
    }

    protected void setPlayState(int playState) {
        // null entries in the listener list are skipped.
        if (mOnVideoViewStateChangeListeners != null) {
            List<OnVideoViewStateChangeListener> listeners = new ArrayList<>(mOnVideoViewStateChangeListeners);
            int listenerCount = listeners.size();
            // The list is copied before the loop, so listeners added or removed during a callback
            // do not change this round.
            for (int i = 0; i < listenerCount; i++) {
                OnVideoViewStateChangeListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onPlayStateChanged(playState);
                }
            }
        }
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice per change.
     */
    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        if (mOnVideoViewStateChangeListeners == null) {
            mOnVideoViewStateChangeListeners = new ArrayList<>();
        }
        mOnVideoViewStateChangeListeners.add(listener);
    }

    /**
     * Removes every listener already added before adding this one.
     */
    public void setOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        if (mOnVideoViewStateChangeListeners == null) {
            mOnVideoViewStateChangeListeners = new ArrayList<>();
        } else {
            mOnVideoViewStateChangeListeners.clear();
        }
        mOnVideoViewStateChangeListeners.add(listener);
    }

    public void removeOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        if (mOnVideoViewStateChangeListeners != null) {
            mOnVideoViewStateChangeListeners.remove(listener);
        }
    }

    public void clearOnVideoViewStateChangeListeners() {
        if (mOnVideoViewStateChangeListeners != null) {
            mOnVideoViewStateChangeListeners.clear();
        }
    }

    /**
     * Called by start() when the view is idle or has no player.
     */
    protected abstract void startPlay();

    protected void startPrepare(boolean reset) {
        Context context = getContext();
        if (mMediaPlayer == null) {
            return;
        }
        // Returns silently when there is no player or no source at all.
        if (TextUtils.isEmpty(mCurrentUrl) && mAssetFileDescriptor == null) {
            return;
        }

        // Pass true when the player already had a source, so it can take a new one.
        if (reset) {
            mMediaPlayer.reset();
        }

        if (mAssetFileDescriptor != null) {
            mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor());
        } else {
            Uri uri = Uri.parse(mCurrentUrl);
            String scheme = uri.getScheme();
            // The prefix is added only for IjkMediaPlayer and only for URIs whose scheme is
            // neither file nor content.
            if (!TextUtils.isEmpty(scheme) && !scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE) && !scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT) && mMediaPlayer instanceof IjkMediaPlayer) {
                uri = Uri.parse(ASYNC + mCurrentUrl);
            }
            // A User-Agent is added from the WebView default only when the caller gave none. A
            // null header map is created here and kept in mHeaders.
            if (mHeaders == null || !mHeaders.containsKey("User-Agent")) {
                if (mHeaders == null) {
                    mHeaders = new HashMap<>();
                }
                mHeaders.put("User-Agent", WebSettings.getDefaultUserAgent(getContext()));
            }
            mMediaPlayer.setDataSource(context, uri, mHeaders);
        }
        // prepareAsync returns at once, and the result arrives later through onPrepared or
        // onError.
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    protected void initPlayer() {
        // Each call builds a new IjkMediaPlayer and binds this view to it before initializing it.
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.bindVideoView(this);

        mMediaPlayer.initPlayer();
    }

    public boolean isInPauseState() {
        // True for any state other than PLAYING while a player exists, including idle, error and
        // preparing.
        return mMediaPlayer != null && mCurrentPlayState != STATE_PLAYING;
    }

    public boolean isInPlaybackState() {
        // Counts as playback when the state is PREPARED, PLAYING, PAUSED, BUFFERING or BUFFERED.
        return (mMediaPlayer != null &&
                mCurrentPlayState != STATE_ERROR &&
                mCurrentPlayState != STATE_IDLE &&
                mCurrentPlayState != STATE_PREPARING &&
                mCurrentPlayState != STATE_PLAYBACK_COMPLETED);
    }

    /**
     * startRequested records a denied request, and pausedForLoss records playback stopped by a
     * focus loss. Either flag makes a later focus gain call start().
     */
    protected class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private boolean startRequested = false;
        private boolean pausedForLoss = false;
        /**
         * 当前音频焦点
         */
        private int currentFocus = AudioManager.AUDIOFOCUS_NONE;

        void abandonFocus() {
            if (mAudioManager == null) {
                return;
            }
            startRequested = false;
            currentFocus = AudioManager.AUDIOFOCUS_NONE;
            mAudioManager.abandonAudioFocus(this);
        }

        public void onAudioFocusChange(int focusChange) {
            // Repeated callbacks with the same focus value are ignored.
            if (currentFocus == focusChange) {
                return;
            }

            currentFocus = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // Starts only if a request was denied or a loss caused the pause, then clears
                    // both flags.
                    if (startRequested || pausedForLoss) {
                        start();
                        startRequested = false;
                        pausedForLoss = false;
                    }
                    // Restores full volume after ducking, unless the view is muted.
                    if (mMediaPlayer != null && !mIsMute) {
                        mMediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Sets the flag only when it actually paused, so a gain does not start
                    // playback the user had stopped.
                    if (isPlaying()) {
                        pausedForLoss = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks to 10% volume while playing and not muted.
                    if (mMediaPlayer != null && isPlaying() && !mIsMute) {
                        mMediaPlayer.setVolume(0.1f, 0.1f);
                    }
                    break;
            }
        }

        /**
         * 请求音频焦点
         */
        void requestFocus() {
            if (currentFocus == AudioManager.AUDIOFOCUS_GAIN) {
                return;
            }
            if (mAudioManager == null) {
                return;
            }
            // Uses the older requestAudioFocus call on STREAM_MUSIC with permanent gain.
            int status = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
                currentFocus = AudioManager.AUDIOFOCUS_GAIN;
            } else {
                // A denied request is remembered, so a later AUDIOFOCUS_GAIN callback starts
                // playback.
                startRequested = true;
            }
        }
    }

    /**
     * 播放模式：
     * 单个视频循环（播放完后重新播放自身）
     * 列表播放且循环
     * 列表顺序播放一遍
     */
    public enum PlayMode {
        /**
         * getNextPlayIndex leaves the index as it is in this mode, so on completion the same URL
         * plays again.
         */
        SINGLE_LOOP,
        LIST_LOOP,
        LIST
    }

    public void setSpeed(float speed) {
        // Ignored outside a playback state.
        if (isInPlaybackState()) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public long getTcpSpeed() {
        // Reports 0 when there is no player.
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTcpSpeed();
        }
        return 0;
    }

    public void skipPositionWhenPlay(int position) {
        // onPrepared seeks to this value after the next prepare. getCurrentPosition overwrites it
        // during playback, and release sets it to 0.
        mCurrentPosition = position;
    }
}
