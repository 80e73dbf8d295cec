/*
 * Drives the link input screen. A URL that is typed, pasted or passed in goes to the MainFragmentP
 * presenter, which reports back through onLinkFound, onVideoParsed, onParseFailed or
 * onUnsupportedUrl. Those callbacks close the loading dialog, load a preview into the video
 * player, open a download popup and log probe_link analytics events. bindUI must run before
 * openUrl can reach the presenter, so URLs that arrive earlier wait in pendingUrl. On each resume
 * the presenter checks the clipboard, and a banner ad may be requested at most once per
 * AdConstants.intervalMs, across all instances because the last request time is static.
 */
package com.privirio.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.download.DownloadHelper;
import app.download.DownloadPopup;
import app.base.log.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.privirio.R;
import com.privirio.activity.VideoGuideActivity;
import com.privirio.ad.AdConfigManager;
import com.privirio.ad.AdConstants;
import com.privirio.ad.AdStatusLogger;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.common.EventLog;
import com.privirio.common.ToastUtils;
import com.privirio.present.MainFragmentP;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.PrefUtils;
import com.privirio.view.ActionDialog;
import com.briteria.wink.util.StringUtils;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.controller.StandardVideoController;
import tv.danmaku.ijk.media.player.ui.VideoView;

public class MainFragment extends BaseFragment<MainFragmentP> implements View.OnClickListener {
    private EditText urlInput;
    private Button parseButton;
    private String inputUrl;
    private DownloadPopup downloadPopup;
    private Dialog loadingDialog;
    private VideoView videoView;
    private StandardVideoController videoController;
    private MainFragmentP mainPresenter;
    private TextView helpView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView tiktokButton;
    /**
     * Holds a URL given to openUrl before the presenter exists; bindUI replays it and clears it.
     */
    private String pendingUrl = null;
    private FrameLayout adContainer;
    /**
     * Static, so the ad interval holds across recreated fragments; it starts at 0.
     */
    private static long lastAdTime;
    private ActionDialog actionDialog;

    private void dismissDownloadPopup() {
        if (downloadPopup != null) downloadPopup.dismiss();
    }

    /**
     * The field is kept after dismiss, so a repeat call just dismisses the same dialog again.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissActionDialog() {
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
    }

    private void initViews(View rootView) {
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
        videoView = (VideoView) rootView.findViewById(R.id.player);
        parseButton = (Button) rootView.findViewById(R.id.button_parse);
        helpView = (TextView) rootView.findViewById(R.id.button_help);
        tiktokButton = (ImageView) rootView.findViewById(R.id.open_tiktok);
        // Enabled at the start even with empty input. onClick ignores an empty field, and the
        // watcher below takes over once the text changes.
        parseButton.setEnabled(true);
        urlInput = (EditText) rootView.findViewById(R.id.input_url);
        videoController = new StandardVideoController(getContext());
        videoView.setVideoController(videoController);
        videoController.getThumb().setImageResource(R.drawable.bg_player);
        videoController.getPlayIcon().setVisibility(View.GONE);
        parseButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        tiktokButton.setOnClickListener(this);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only while the field holds at least one character, spaces included,
                // which onClick later trims away.
                parseButton.setEnabled(s != null && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only done or next, sends the trimmed text to the
                // presenter and stores it as inputUrl.
                mainPresenter.handlePastedUrl(inputUrl = urlInput.getText().toString().trim());
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    View nextView = v.focusSearch(View.FOCUS_DOWN);
                    if (nextView != null) {
                        // Returns true, consuming the action, only when a next view exists but
                        // refuses focus; otherwise the default editor handling still runs.
                        return !nextView.requestFocus(View.FOCUS_DOWN);
                    }
                }
                return false;
            }
        });
    }

    public void openUrl(String url) {
        // Before bindUI the presenter is null, so the URL is parked, and the last one given wins.
        if (mainPresenter == null) {
            pendingUrl = url;
        } else {
            mainPresenter.handleInputUrl(url);
        }
    }

    public void onParseFailed(final String url) {
        ToastUtils.showText(getContext(), getContext().getString(R.string.toast_parse_failed), false);
        dismissLoading();
        // Each map holds one fail entry, so the URL and the reason go out as two separate
        // probe_link events.
        EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
            {
                put("fail", url);
            }
        });
        EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
            {
                put("fail", "video_fail");
            }
        });
    }

    public void onVideoParsed(final Video video) {
        // A null video, a null resource list or an empty one skips the preview and the popup; only
        // the loading dialog is closed.
        if (video != null && video.resources != null && video.resources.size() > 0) {
            // The last resource is previewed, for example index 2 when there are three.
            MediaResource res = video.resources.get(video.resources.size() - 1);
            // The previous playback is released before the new URL is set on the same player.
            videoView.release();
            videoView.setUrl(res.url);
            videoController.setTitle(video.title);
            // The placeholder colour fills the thumbnail while it loads and if loading fails.
            Glide.with(getContext())
                    .load(video.thumbnailUrl)
                    .placeholder(R.color.thumb_placeholder)
                    .error(R.color.thumb_placeholder)
                    .centerCrop()
                    .into(videoController.getThumb());
            videoController.getPlayIcon().setVisibility(View.VISIBLE);
            // Any earlier popup is closed, so only the newest one stays open and referenced.
            dismissDownloadPopup();
            downloadPopup = DownloadHelper.createDownloadDialog(getActivity(), video, new DownloadHelper.ResultListener() {
                @Override
                public void onResult(int code, MediaResource mediaResource) {
                    // A positive code counts as a successful download. With nothing stored, the
                    // first success computes 1 and saves it. Every later success reads 1, computes
                    // 2 and calls the rating dialog helper without saving, so the stored count
                    // stays 1.
                    if (code > 0) {
                        int count = PrefUtils.getInt(getContext(), "download_count", 0) + 1;
                        if (count >= 2) {
                            DialogUtils.showRatingDialogIfNeeded(getActivity());
                        } else {
                            PrefUtils.putInt(getContext(), "download_count", count);
                        }
                    }
                }
            });

            // More than one resource logs suc with the resource count, for example 3. A single
            // resource logs quasi_suc with resInfoUrl instead.
            if (video.resources.size() > 1) {
                EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
                    {
                        put("suc", String.valueOf(video.resources.size()));
                    }
                });
            } else {
                EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
                    {
                        put("quasi_suc", video.resInfoUrl);
                    }
                });
            }
        }
        dismissLoading();
    }

    public void onUnsupportedUrl(final String url) {
        ToastUtils.showText(getContext(), getContext().getString(R.string.toast_url_error), true);
        dismissLoading();
        EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
            {
                put("fail", url);
            }
        });
        // As in onParseFailed, the URL and the reason url_error are logged as two events.
        EventLog.getInstance().logEventMap("probe_link", new HashMap<String, String>() {
            {
                put("fail", "url_error");
            }
        });
    }

    public void onLinkFound(String url) {
        this.inputUrl = url;
        urlInput.setText(inputUrl);
        // The loading dialog goes up before dispatchUrl, so a result callback's dismissLoading has
        // a dialog to close.
        showLoading();
        mainPresenter.clearClipboard();
        mainPresenter.dispatchUrl(inputUrl);
    }

    @Override
    public void bindUI(final View rootView) {
        // The presenter is fetched before initViews because the listeners set up there call it.
        mainPresenter = getPresenter();
        initViews(rootView);
        // Replays a URL parked by openUrl before the presenter existed, then clears it so it runs
        // once.
        if (!StringUtils.isEmpty(pendingUrl)) {
            openUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDownloadPopup();
        dismissLoading();
        dismissActionDialog();
        // Releases the player so playback stops along with the view.
        if (videoView != null) videoView.release();
    }

    private void showLoading() {
        // Closing the old dialog first means loadingDialog tracks at most one loading dialog.
        dismissLoading();
        loadingDialog = DialogUtils.showLoadingDialog(getContext(), R.string.loading_parse, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Taps outside the dialog do not close it, and the cancel listener does nothing.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_parse:
                // Trimmed, so input made only of spaces counts as empty and starts nothing.
                inputUrl = urlInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputUrl)) {
                    showLoading();
                    mainPresenter.handlePastedUrl(inputUrl);
                }
                // Logged on every tap, even when the field was empty.
                EventLog.getInstance().logEvent("display", "probe_download");
                break;
            case R.id.open_tiktok:
                launchTiktokApp();
                EventLog.getInstance().logEvent("display", "probe_tiktok");
                break;
            case R.id.button_help:
                VideoGuideActivity.start(getContext());
                EventLog.getInstance().logEvent("display", "probe_help");
                break;
        }
    }

    // Tries each known TikTok package in turn until one launches.
    private void launchTiktokApp() {
        boolean success = false;
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // setFlags then throws, and the catch moves on to the next package.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.trill");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            success = true;
        } catch (Exception ignore) {
        }

        if (!success) {
            try {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.zhiliaoapp.musically");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                success = true;
            } catch (Exception ignore) {
            }
        }

        // A failure of the third package is ignored too, so nothing tells the user that no app
        // opened.
        if (!success) {
            try {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.aweme");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception ignore) {
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs the clipboard check on a later pass of the main loop, after onResume has
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainPresenter.checkClipboardOnStart();
            }
        });
        dispatchVisible();
    }

    @Override
    public void dispatchVisible() {
        Logger.d("MAIN", "onVisible");

        // page_probe is logged only while the fragment is visible, but the ad check below runs
        // either way.
        if (isVisible()) {
            EventLog.getInstance().logEvent("display", "page_probe");
        }
        // With lastAdTime at its initial 0 the difference is the whole current epoch time, so the
        // first call in the process always passes.
        if ((System.currentTimeMillis() - lastAdTime) >= AdConstants.intervalMs) {
            loadAd();
        }
    }

    private void loadAd() {
        if (!AdConfigManager.getInstance().isEnabled(4)) {
            AdStatusLogger.log("main_in", "unenable");
            return;
        }

        if (getActivity() == null)
            return;

        // Stamped when the request is made, after the enable and activity checks. A failed load
        // therefore still starts the interval, while a disabled or detached skip does not.
        lastAdTime = System.currentTimeMillis();

        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_MAIN_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdStatusLogger.log("main_in", "request");
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Only a loaded ad replaces what the container holds; a failure leaves any earlier
                // banner in place.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    AdStatusLogger.log("main_in", "show");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdStatusLogger.log("main_in", "fail");
            }

            @Override
            public void onAdClicked() {
                AdStatusLogger.log("main_in", "click");
            }

            @Override
            public void onAdLeftApplication() {
                AdStatusLogger.log("main_in", "left");
            }

            @Override
            public void onAdOpened() {
                AdStatusLogger.log("main_in", "open");
            }

            @Override
            public void onAdClosed() {
                AdStatusLogger.log("main_in", "closed");
            }
        });
    }
}
