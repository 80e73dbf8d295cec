package tv.danmaku.ijk.media.player.ui;

/**
 * Told by a BasePlayerView when its play state (the STATE_ constants) or its player state
 * (normal, full screen, tiny) changes.
 */
public interface OnVideoViewStateChangeListener {
    /**
     * Gets one of the player states, such as PLAYER_NORMAL.
     */
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
