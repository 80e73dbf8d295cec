/*
 * Runs the "me" page: it shows the count of finished downloads, opens the download list, settings,
 * a rating dialog or a music launcher from four rows, and fills one ad container. bindUI wires the
 * views, registers for ListRefreshEvent so the count and the music row are recomputed on each list
 * change, and shows a native ad parsed from the JSON stored under "ad_a". dispatchVisible logs the
 * page view and, once AdConstants.intervalMs has passed since the last request, asks for a banner
 * that replaces whatever the container holds when it loads. The request time is static, so every
 * instance of this fragment shares the throttle.
 */
package com.privirio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;

import app.base.event.ListRefreshEvent;
import app.base.log.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;
import com.privirio.activity.DownloadActivity;
import com.privirio.activity.SettingActivity;
import com.privirio.ad.ADAInfo;
import com.privirio.ad.AdConfigManager;
import com.privirio.ad.AdConstants;
import com.privirio.ad.AdStatusLogger;
import com.privirio.common.AppContext;
import com.privirio.common.EventLog;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.MusicLauncher;
import com.privirio.tools.PrefUtils;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener, EventListener<ListRefreshEvent> {

    /**
     * Time of the last banner request in milliseconds. It is static, so it survives the fragment
     * being recreated; starting at 0, the first dispatchVisible measures the whole current epoch
     * time against the interval.
     */
    private static long lastAdLoadTime = 0;

    private RelativeLayout downloadLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout adMusicLayout;
    private TextView downloadCountView;

    private FrameLayout adContainer;

    /**
     * Package handed to MusicLauncher when the music row is clicked.
     */
    private static String musicPackageName = "com.downloadmusicfree.bestmusicplayer";

    /**
     * Shows 0 when DownloadTaskManager returns null, and shows the music row only when the
     * "ad_music_enable" preference is true, so a missing or null value hides it. Called at bind
     * time and on every ListRefreshEvent.
     */
    private void refreshDownloadCount() {
        List<DownloadInfo> finishedMediaList = DownloadTaskManager.getInstance().getFinishedMediaList();
        downloadCountView.setText(String.valueOf(finishedMediaList != null ? finishedMediaList.size() : 0));

        Boolean pValue = PrefUtils.get(AppContext.getContext(), "ad_music_enable", false);
        if (pValue != null && pValue) {
            adMusicLayout.setVisibility(View.VISIBLE);
        } else {
            adMusicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a native ad from ADAInfo fields: t serves as title and mail subject, d as
     * description, img as banner, icon as the optional icon, url as the link and e as the mail
     * recipient. An exception while parsing or building, such as malformed JSON or a null parse
     * result reaching info.t, is logged as "unenable" and leaves the container untouched.
     * Exceptions inside the click handlers happen later and are not caught here.
     */
    private void showNativeAd(String adContent) {
        try {
            AdStatusLogger.log("me_ada", "show");

            Gson gson = new Gson();
            final ADAInfo info = gson.fromJson(adContent, ADAInfo.class);
            // Inflated without a parent, so the root's XML layout params are not applied.
            final LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_ad_ad, null);
            TextView title = (TextView) adView.findViewById(R.id.ad_title);
            TextView description = (TextView) adView.findViewById(R.id.ad_description);
            ImageView bannerImage = (ImageView) adView.findViewById(R.id.ad_banner_image);
            ImageView ad_icon = (ImageView) adView.findViewById(R.id.ad_icon);
            FrameLayout clickAreaFrame = (FrameLayout) adView.findViewById(R.id.ad_click_area);
            clickAreaFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the ad is hidden once it has been clicked several times
                    if (adClickCount++ > 2) {
                        // adClickCount is compared before it increments, so the first three clicks
                        // see 0, 1 and 2, and only the fourth and later clicks hide the view.
                        adView.setVisibility(View.GONE);
                    }

                    // An empty url still counts toward the hide threshold above, but it opens
                    // nothing and logs no click.
                    if (TextUtils.isEmpty(info.url)) {
                        return;
                    }

                    Uri uri = Uri.parse(info.url);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // First targets one browser activity by class name. When that activity is
                        // absent, startActivity throws and the catch falls back to an implicit
                        // VIEW intent that lets the system choose a handler.
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {

                        // If no activity handles the uri either, the click opens nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception ignore) {
                        }
                    }

                    AdStatusLogger.log("me_ada_h", "click");
                }
            });
            Button ad_action = (Button) adView.findViewById(R.id.ad_action);
            ad_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // ACTION_SENDTO with a "mailto:" uri limits the chooser to mail apps; the
                        // body carries the ad url.
                        String emailAddress = info.e;
                        String subject = info.t;
                        String text = "I want to experience this product:  " + info.url;

                        // email客户端要接受一个字符串数组，所以先把字符串放到数组中。
                        String[] emailReciver = new String[]{emailAddress};
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,emailReciver);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT,text);

                        // 验证是否有app接受此Intent
                        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(emailIntent);
                        }

                        // Logged as a click even when no mail app resolved and nothing opened.
                        AdStatusLogger.log("me_ada", "click");
                    } catch (Exception e) {
                        AdStatusLogger.log("me_ada", "fail");
                        Logger.e(e);
                    }
                }
            });

            title.setText(info.t);
            description.setText(info.d);
            // Glide shows R.drawable.ad_icon until the banner image has loaded.
            Glide.with(getContext()).load(info.img).placeholder(R.drawable.ad_icon).into(bannerImage);

            // The icon view becomes visible only when an icon URL exists; otherwise it keeps the
            // visibility it has in the layout.
            if (!TextUtils.isEmpty(info.icon)) {
                ad_icon.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(info.icon).placeholder(R.mipmap.b).into(ad_icon);
            }

            // removeAllViews first keeps only one ad in the container, replacing any banner added
            // earlier.
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        } catch (Exception e) {
            Logger.e(e);
            AdStatusLogger.log("me_ada", "unenable");
        }
    }

    /**
     * Clicks on the native ad's click area, never reset for the life of this instance.
     */
    int adClickCount = 0;

    /**
     * Returns without updating lastAdLoadTime when AdConfigManager reports id 5 disabled or the
     * fragment has no activity, so the next dispatchVisible checks again at once.
     */
    private void loadBannerAd() {
        if (!AdConfigManager.getInstance().isEnabled(5)) {
            AdStatusLogger.log("me_in", "unenable");
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Stamped before the request, so a failed load still waits a full interval before the next
        // try.
        lastAdLoadTime = System.currentTimeMillis();

        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdStatusLogger.log("me_in", "request");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdStatusLogger.log("me_in", "closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdStatusLogger.log("me_in", "fail");
            }

            @Override
            public void onAdLeftApplication() {
                AdStatusLogger.log("me_in", "left");
            }

            @Override
            public void onAdLoaded() {
                // A loaded banner replaces the container's contents, including a native ad shown
                // by showNativeAd. If adContainer is null, the banner is dropped and "show" is not
                // logged.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    AdStatusLogger.log("me_in", "show");
                }
            }

            @Override
            public void onAdOpened() {
                AdStatusLogger.log("me_in", "open");
            }

            @Override
            public void onAdClicked() {
                AdStatusLogger.log("me_in", "click");
            }
        });
    }

    @Override
    public void onEvent(ListRefreshEvent event) {
        refreshDownloadCount();
    }

    @Override
    public void bindUI(View rootView) {
        downloadCountView = (TextView) rootView.findViewById(R.id.tv_download_num);
        downloadLayout = (RelativeLayout) rootView.findViewById(R.id.layout_download);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_settings);
        adMusicLayout = (RelativeLayout) rootView.findViewById(R.id.layout_download_music);

        adContainer = rootView.findViewById(R.id.adContainer);

        settingsLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        adMusicLayout.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so bind and teardown must stay paired or events
        // reach a dead view.
        EventBus.getInstance().register(ListRefreshEvent.class, this);
        // Must follow the view lookups above, since refreshDownloadCount writes to
        // downloadCountView and adMusicLayout.
        refreshDownloadCount();

        // An empty or missing "ad_a" skips the native ad, leaving the container to the banner.
        String ad_a = PrefUtils.get(getContext(), "ad_a", "");
        if (!TextUtils.isEmpty(ad_a)) {
            showNativeAd(ad_a);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(ListRefreshEvent.class, this);
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by view id, and each branch also records a "display" event naming its
        // row.
        if (view.getId() == R.id.layout_download) {
            Intent intent = new Intent(getActivity(), DownloadActivity.class);
            startActivity(intent);

            EventLog.getInstance().logEvent("display", "me_downloaded");
        } else if (view.getId() == R.id.layout_rate_us) {
            DialogUtils.showRatingDialog(getActivity());

            EventLog.getInstance().logEvent("display", "me_rate_us");
        } else if (view.getId() == R.id.layout_settings) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);

            EventLog.getInstance().logEvent("display", "me_settings");
        } else if (view.getId() == R.id.layout_download_music) {
            MusicLauncher.launch(getContext(), musicPackageName);

            EventLog.getInstance().logEvent("display", "me_ad_music");
        }
    }

    @Override
    public void dispatchVisible() {
        // isVisible gates only the page-view log; the banner throttle below runs whether or not
        // the fragment is visible.
        if (isVisible()) {
            EventLog.getInstance().logEvent("display", "page_me");
        }

        if (System.currentTimeMillis() - lastAdLoadTime >= AdConstants.intervalMs) {
            loadBannerAd();
        }
    }
}
