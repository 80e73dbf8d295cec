/*
 * Plays a list of audio URIs in an AudioView that is driven by a bound MusicService. onCreate
 * reads the URIs from the launching intent, finds the view, then starts and binds the service;
 * playback is set up only in onServiceConnected, so mMusicService and mAudioController stay null
 * until the binding completes. An empty list is detected only after binding, and the activity then
 * finishes. onDestroy releases the view first and then stops the service's foreground state,
 * cancels its notification and unbinds.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.privirio.common.ToastUtils;

import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.ui.AudioView;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.OnVideoViewStateChangeListener;

public class MusicActivity extends AppCompatActivity {
    protected static final int FULLSCREEN_FLAGS = 4098;
    AudioController mAudioController;
    private AudioView mAudioView;
    private Boolean mIsBound;
    private MusicService mMusicService;
    /**
     * Index into audioPathUris of the entry to play first; it is passed on to the view without a
     * range check.
     */
    int playIndex;
    /**
     * Created with the activity, so it is never null; parseAudioPaths only adds to it.
     */
    ArrayList<String> audioPathUris = new ArrayList<>();
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is the service's LocalBinder, which hands out the service object itself;
            // everything that depends on the service starts from here.
            MusicActivity.this.mMusicService = ((MusicService.LocalBinder) service).getInstance();
            MusicActivity.this.bindServiceThenPlay();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes doUnbindService skip stopForeground and
            // cancelNotification but still unbind.
            MusicActivity.this.mAudioView.registerNotificationActionsReceiver(false);
            MusicActivity.this.mMusicService = null;
        }
    };
    private OnVideoViewStateChangeListener listener = new OnVideoViewStateChangeListener() {
        @Override // tv.danmaku.ijk.media.player.ui.OnVideoViewStateChangeListener
        public void onPlayStateChanged(int playState) {
            // Only the error state is acted on; every other state change is ignored.
            if (playState == BasePlayerView.STATE_ERROR) {
                ToastUtils.showText(MusicActivity.this.getApplicationContext(), "Cannot play back the file.", false);
            }
        }

        @Override // tv.danmaku.ijk.media.player.ui.OnVideoViewStateChangeListener
        public void onPlayerStateChanged(int playerState) {
        }
    };

    /**
     * The view receives the service, the controller and the notification receiver before the URL
     * check, so an empty list still goes through finish, onDestroy and doUnbindService with all of
     * them set.
     */
    private void bindServiceThenPlay() {
        this.mMusicService.setAudioView(this.mAudioView);
        this.mAudioController = new AudioController(this);
        this.mAudioView.setAudioController(this.mAudioController);
        this.mAudioView.bindService(this.mMusicService);
        this.mAudioView.registerNotificationActionsReceiver(true);
        if (this.audioPathUris == null || this.audioPathUris.size() <= 0) {
            ToastUtils.showText(this, "Cannot play back empty file.", false);
            finish();
            return;
        }
        this.mAudioView.setUrls(this.audioPathUris, this.playIndex);
        this.mAudioView.addOnVideoViewStateChangeListener(this.listener);
        this.mAudioView.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain because the bars can reappear while the window is not
            // focused.
            hideNavBar(this);
        }
    }

    private void hideNavBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        hideNavBar(this);
        parseAudioPaths();
        initViews();
        doBindService();
    }

    private void parseAudioPaths() {
        Intent intent = getIntent();
        String audioPathUri = intent.getStringExtra("audioPath");
        if (TextUtils.isEmpty(audioPathUri)) {
            audioPathUri = null;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_VIEW)) {
                String data = intent.getDataString();
                if (!TextUtils.isEmpty(data)) {
                    audioPathUri = data;
                }
            } else if (action.equals(Intent.ACTION_SEND)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    audioPathUri = uri.toString();
                }
            }
        }
        if (audioPathUri == null) {
            ArrayList<String> audioPathUris = getIntent().getStringArrayListExtra("audioPaths");
            // Read even when the list turns out empty, defaulting to 0 when the extra is absent.
            this.playIndex = getIntent().getIntExtra("playIndex", 0);
            if (audioPathUris != null && audioPathUris.size() != 0) {
                this.audioPathUris.addAll(audioPathUris);
                return;
            }
            return;
        }
        this.audioPathUris.add(audioPathUri);
        this.playIndex = 0;
    }

    private void initViews() {
        this.mAudioView = findViewById(R.id.audio_view);
    }

    /**
     * The intent has no action, so parseAudioPaths falls through to the "audioPaths" list and
     * "playIndex".
     */
    public static Intent newIntent(Context context, ArrayList<String> audioPathUris, int playIndex) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putStringArrayListExtra("audioPaths", audioPathUris);
        intent.putExtra("playIndex", playIndex);
        return intent;
    }

    public static void intentTo(Context context, ArrayList<String> audioPathUris, int playIndex) {
        context.startActivity(newIntent(context, audioPathUris, playIndex));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mAudioView != null) {
            this.mAudioView.removeOnVideoViewStateChangeListener(this.listener);
            // The view is released before doUnbindService, while the service may still be bound.
            this.mAudioView.release();
            this.mAudioView = null;
        }
        doUnbindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void doBindService() {
        Intent intent = new Intent(this, MusicService.class);
        // From Android O onward the service is started with startForegroundService instead of
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // BIND_AUTO_CREATE creates the service on bind if it is not already running.
        bindService(new Intent(this, MusicService.class), this.mConnection, Context.BIND_AUTO_CREATE);
        this.mIsBound = true;
    }

    private void doUnbindService() {
        try {
            // mIsBound is set in doBindService, which onCreate always calls, so it is non-null
            // here. The service may still be null when binding never completed; then only the
            // binding is undone.
            if (this.mIsBound.booleanValue()) {
                if (this.mMusicService != null) {
                    // Passing true also removes the foreground notification.
                    this.mMusicService.stopForeground(true);
                    this.mMusicService.getMusicNotificationManager().cancelNotification();
                }
                unbindService(this.mConnection);
                this.mIsBound = false;
            }
        } catch (Exception e) {
        }
    }
}
