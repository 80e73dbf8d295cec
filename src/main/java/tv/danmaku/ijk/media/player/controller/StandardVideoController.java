package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * Controller of the preview player on the main screen: a cover picture and a title over the
 * video, and a play button. A tap on the play button or on the playing picture plays or pauses;
 * the cover shows again whenever nothing is playing.
 */
public class StandardVideoController extends BaseVideoController implements View.OnClickListener {
    private ImageView mThumb;
    private ImageView mPlayIcon;
    private TextView mTitle;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // initView looks up iv_thumb, iv_start_play and tv_player_title in this layout; without
        // iv_start_play it throws NullPointerException.
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        mThumb = mControllerView.findViewById(R.id.iv_thumb);
        mPlayIcon = mControllerView.findViewById(R.id.iv_start_play);
        mTitle = mControllerView.findViewById(R.id.tv_player_title);
        // Both the play button and the whole controller report here, so onClick tells them apart
        // by v.
        mPlayIcon.setOnClickListener(this);
        setOnClickListener(this);
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public View getPlayIcon() {
        return mPlayIcon;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Until a source is set the play button is hidden, and a tap on the cover does nothing.
        if (v == mPlayIcon || (mMediaPlayer != null && mMediaPlayer.isPlaying())) {
            doPauseResume();
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Any other state leaves the views as they are.
        switch (playState) {
            case BasePlayerView.STATE_PLAYING:
                // Playing hides the cover and the button, so a tap on the picture pauses through
                // onClick.
                mThumb.setVisibility(GONE);
                mPlayIcon.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PAUSED:
                // Paused keeps the picture without the cover; only the button comes back.
                mPlayIcon.setVisibility(VISIBLE);
                break;
            case BasePlayerView.STATE_IDLE:
            case BasePlayerView.STATE_ERROR:
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                // Nothing is playing, so the cover and the button return to let the user start
                // again.
                mThumb.setVisibility(VISIBLE);
                mPlayIcon.setVisibility(VISIBLE);
                break;
        }
    }
}
