/*
 * Full-screen video player screen that takes one or more paths from its launching intent and plays
 * them in a VideoView with a full-screen controller. onCreate hides the navigation bar and then
 * parses the intent. A single path from the extra, a VIEW data string or a SEND stream is played
 * alone; otherwise the "videoPaths" list and "playIndex" extras are used. A file: path first needs
 * the storage permission, so initViews runs either directly or from the permission result. Pause
 * and resume remember whether playback was running, and onDestroy detaches the listener and
 * releases the view.
 */
package tv.danmaku.ijk.media.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import com.privirio.common.ToastUtils;

import tv.danmaku.ijk.media.player.controller.FullScreenVideoController;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.OnVideoViewStateChangeListener;
import tv.danmaku.ijk.media.player.ui.VideoView;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

public class VideoActivity extends AppCompatActivity {

    private static final String TAG = "VideoActivity";
    /**
     * 4098 is SYSTEM_UI_FLAG_HIDE_NAVIGATION (2) plus SYSTEM_UI_FLAG_IMMERSIVE_STICKY (4096), so
     * the navigation bar stays hidden; a swipe brings it back only for a moment.
     */
    protected static final int FULLSCREEN_FLAGS = 4098;
    /**
     * Matched in onRequestPermissionsResult to tell this request's answer apart from any other.
     */
    private static final int REQUEST_NEED_PERMISSION_CODE = 1001;

    private VideoView mVideoView;
    FullScreenVideoController mFullScreenVideoController;
    /**
     * Set in onPause so onResume only resumes playback that was actually running when the screen
     * paused.
     */
    private boolean isCurPlayingOfActivity;

    /**
     * Filled by parseVideoPathsAndInitView before initViews reads it; playIndex picks the item to
     * start from.
     */
    ArrayList<String> videoPathUris = new ArrayList<>();
    int playIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        hideNavBar(this);
        parseVideoPathsAndInitView();

    }

    /**
     * The controller is attached before the URLs are set and playback starts. An empty path list
     * shows a toast and closes the screen instead.
     */
    private void initViews() {
        mVideoView = findViewById(R.id.video_view);
        mFullScreenVideoController = new FullScreenVideoController(this);
        mVideoView.setVideoController(mFullScreenVideoController);
        if (videoPathUris != null && videoPathUris.size() > 0) {
            mVideoView.setUrls(videoPathUris, playIndex);
            mVideoView.addOnVideoViewStateChangeListener(listener);
            mVideoView.setPlayMode(BasePlayerView.PlayMode.SINGLE_LOOP);
            mVideoView.start();
            // The brightness is written into the attributes object and passed back with
            // setAttributes, so the window picks it up.
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = 0.8f;
            window.setAttributes(params);
        } else {
            ToastUtils.showText(getApplicationContext(), "Cannot play back empty file.", false);
            finish();
        }
    }

    private OnVideoViewStateChangeListener listener = new OnVideoViewStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // -1: playback error, hand the file over to an external player
            if (playState == BasePlayerView.STATE_ERROR) {
                // Any exception from building or starting the external intent is swallowed, so the
                // toast below is shown whether or not the handoff worked.
                try {
                    Intent intent = PlayerUtils.getPlayByIntent(VideoActivity.this, new File(mVideoView.getCurPlayUrl()));
                    startActivity(intent);
                } catch (Exception e) {
                }
                ToastUtils.showText(getApplicationContext(), "Cannot play back the file." ,false);
            }
        }
    };

    private void hideNavBar(Activity activity) {
        // The immersive-sticky flag exists from KitKat on, so older releases leave the system bars
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }

    public static void intentTo(Context context, String videoPathUri) {
        context.startActivity(newIntent(context, videoPathUri));
    }

    public static void intentTo(Context context, ArrayList<String> videoPathUris, int selectIndex) {
        context.startActivity(newIntent(context, videoPathUris, selectIndex));
    }

    /**
     * The "videoPath" key is the one parseVideoPathsAndInitView reads for a single path.
     */
    public static Intent newIntent(Context context, String videoPathUri) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPathUri);
        return intent;
    }

    /**
     * Keys must match the "videoPaths" and "playIndex" reads in parseVideoPathsAndInitView.
     */
    public static Intent newIntent(Context context, ArrayList<String> videoPathUris, int selectIndex) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putStringArrayListExtra("videoPaths", videoPathUris);
        intent.putExtra("playIndex", selectIndex);
        return intent;
    }

    /**
     * Precedence for the single path: a non-empty VIEW data string or SEND stream replaces the
     * "videoPath" extra. An empty extra becomes null so the list branch is taken.
     */
    private void parseVideoPathsAndInitView() {
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        String videoPath = intent.getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)){
            videoPath = null;
        }

        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                String data = intent.getDataString();
                if (!TextUtils.isEmpty(data)) {
                    videoPath = data;
                }
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    videoPath = uri.toString();
                }
            }
        }

        // In the list branch playIndex defaults to 0 when absent. A missing list leaves
        // videoPathUris empty, and initViews then closes the activity.
        if (videoPath == null) {
            ArrayList<String> videoPathList = getIntent().getStringArrayListExtra("videoPaths");
            this.playIndex = getIntent().getIntExtra("playIndex", 0);
            if (videoPathList != null) {
                for (String s : videoPathList
                ) {
                    videoPathUris.add(s);
                }
            }
        } else {
            videoPathUris.add(videoPath);
            this.playIndex = 0;
            if ("file".equalsIgnoreCase(Uri.parse(videoPath).getScheme())
                    && !requestPermissions()) {
                // initViews is deferred; onRequestPermissionsResult calls it once the user grants
                // access.
                return;
            }
        }
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected boolean requestPermissions() {
        int permission = ContextCompat
                .checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(
                new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                }, REQUEST_NEED_PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_NEED_PERMISSION_CODE) {
            // An empty result array, as from a cancelled request, counts as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mVideoView is null before initViews has run and after onDestroy, so both lifecycle hooks
        // check it.
        if (mVideoView != null) {
            isCurPlayingOfActivity = mVideoView.isPlaying();
            if (isCurPlayingOfActivity) {
                mVideoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && isCurPlayingOfActivity) {
            mVideoView.resume();
        }
    }


    /**
     * in onDestroy:
     * remember to call {@link BasePlayerView#release()}
     *
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // The listener is removed before release, and the field is nulled so later lifecycle
            // calls skip the released view.
            mVideoView.removeOnVideoViewStateChangeListener(listener);
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are re-applied each time focus returns, so the bar hides again after the
        // system has shown it.
        if (hasFocus) {
            hideNavBar(this);
        }
    }
}
