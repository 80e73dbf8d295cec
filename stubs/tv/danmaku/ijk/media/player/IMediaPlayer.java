package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IMediaPlayer (the native player is not available here). It holds only
 * the callback interface that BasePlayerView implements; IjkMediaPlayer calls it on the main
 * thread.
 */
public interface IMediaPlayer {

    interface PlayerEventListener {
        void onPrepared();

        void onError();

        void onInfo(int what, int extra);

        void onCompletion();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }
}
