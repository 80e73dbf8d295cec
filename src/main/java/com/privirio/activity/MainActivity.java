/*
 * Hosts the two-page main screen: a ViewPager backed by MainPagerAdapter, tab titles drawn by a
 * MagicIndicator, a badge counting active downloads, and buttons that open the downloads list or
 * share the app. In initData and on each new intent it pulls a URL from the intent and hands it to
 * the first page, a MainFragment. It also fetches Firebase Remote Config, copies the values into
 * PrefUtils, AdConfigManager and AdConstants, and starts UpdateManager. The badge is recounted
 * from DownloadTaskManager whenever a ListRefreshEvent is posted, including the one posted here
 * when the fetched config enables ad music.
 */
package com.privirio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.list.MainPagerAdapter;
import app.base.event.ListRefreshEvent;
import app.base.log.Logger;
import app.base.BaseActivity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.privirio.ad.AdConfigManager;
import com.privirio.ad.AdConstants;
import com.privirio.common.BrowserUtils;
import com.privirio.common.EventLog;
import com.privirio.fragment.MainFragment;
import com.privirio.tools.DensityUtils;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.PrefUtils;
import com.privirio.update.UpdateManager;
import com.privirio.view.ScalePagerTitleView;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.StringUtils;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class MainActivity extends BaseActivity implements View.OnClickListener, EventListener<ListRefreshEvent> {
    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private ImageView btnDownload;
    private ImageView btnShare;
    /**
     * Tab title string ids by page index; setupTabs reads one entry per page, so this needs at
     * least as many entries as the adapter has pages.
     */
    private int[] tabs = {R.string.tab_download, R.string.tab_me};
    private MainPagerAdapter adapter;
    private TextView textCount;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy.
        EventBus.getInstance().register(ListRefreshEvent.class, this);
        // refreshBadge uses textCount, which initViews assigns, so bindUI has to have run before
        // initData.
        refreshBadge();
        openIntentUrl();
        fetchRemoteConfig();
        UpdateManager.getInstance().startUpgrade(0);
    }

    @Override
    public void bindUI(View rootView) {
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        btnShare = (ImageView) findViewById(R.id.iv_setting);
        adapter = new MainPagerAdapter(this);
        viewPager.setAdapter(adapter);
        btnDownload = (ImageView) findViewById(R.id.iv_download);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        textCount = findViewById(R.id.tv_download_count);
        btnDownload.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // Runs last because it reads the adapter and binds the indicator to the pager assigned
        // above.
        setupTabs();
    }

    // Reads a URL shared with or opened by another app
    private String extractUrl(Intent intent) {
        // A null intent yields null.
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        String shareUrl = null;
        // ACTION_SEND counts only when a MIME type is set, and reads EXTRA_TEXT; ACTION_VIEW reads
        // the data URI as a string; other actions leave shareUrl null here.
        if (!TextUtils.isEmpty(action)) {
            String type = intent.getType();
            if (action.equals(Intent.ACTION_SEND) && !TextUtils.isEmpty(type)) {
                shareUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (action.equals(Intent.ACTION_VIEW)) {
                shareUrl = intent.getDataString();
            }
        }

        // When neither source gives text, the "url" extra is tried, so an explicit intent can pass
        // the URL directly; the result may still be null.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = intent.getStringExtra("url");
        }

        return shareUrl;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which openIntentUrl reads.
        setIntent(intent);
        openIntentUrl();
    }

    private void openIntentUrl() {
        String intentUrl = extractUrl(getIntent());
        // Nothing opens while the adapter is null or the URL is empty; page 0 is cast to
        // MainFragment, so the adapter's first item must be one.
        if (adapter != null && !StringUtils.isEmpty(intentUrl)) {
            ((MainFragment) adapter.getItem(0)).openUrl(intentUrl);
        }
    }

    private void fetchRemoteConfig() {
        // Any exception during setup is logged and swallowed, so a config failure does not stop
        // the activity from starting.
        try {
            final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            // 12 * 60 = 720 seconds, so the library fetches from the network at most once per 12
            // minutes.
            configSettings.setMinimumFetchIntervalInSeconds(12 * 60L);
            config.setConfigSettingsAsync(configSettings.build());
            // Registered with this activity, so the listener is removed when the activity stops.
            config.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // The flag is stored for other screens, and true also posts a
                        // ListRefreshEvent so registered listeners, this activity included,
                        // refresh.
                        boolean adEnable = config.getBoolean("FIREBASE_AD_MUSIC_ENABLE");
                        Logger.debug("FirebaseRemoteConfig", "FIREBASE_AD_MUSIC_ENABLE" + " = " + adEnable);
                        PrefUtils.putBoolean(getApplicationContext(), "ad_music_enable", adEnable);
                        if (adEnable) {
                            EventBus.getInstance().post(new ListRefreshEvent());
                        }
                        // Each remaining string is logged and stored under its own preference key,
                        // except the ad config string, which AdConfigManager parses instead.
                        String value = config.getString("FIREBASE_UPDATE");
                        Logger.debug("FirebaseRemoteConfig", "FIREBASE_UPDATE" + " = " + value);
                        PrefUtils.putString(getApplicationContext(), "update_info", value);
                        value = config.getString("FIREBASE_ADA");
                        Logger.debug("FirebaseRemoteConfig", "FIREBASE_ADA" + " = " + value);
                        PrefUtils.putString(getApplicationContext(), "ad_a", value);
                        value = config.getString("FIREBASE_DOUYIN");
                        Logger.debug("FirebaseRemoteConfig", "FIREBASE_DOUYIN" + " = " + value);
                        PrefUtils.putString(getApplicationContext(), "update_douyin", value);
                        value = config.getString("FIREBASE_AD_CONFIG");
                        Logger.debug("FirebaseRemoteConfig", "FIREBASE_AD_CONFIG" + " = " + value);
                        AdConfigManager.getInstance().parseConfig(value);
                        long adTimespan = config.getLong("FIREBASE_AD_TIMESPAN");
                        // A zero or negative value is ignored, so AdConstants.intervalMs keeps its
                        // earlier value.
                        if (adTimespan > 0) {
                            AdConstants.intervalMs = adTimespan;
                        }
                    } else {
                        // On failure nothing is stored, and earlier preferences stay in place.
                        Logger.debug("FirebaseRemoteConfig", "Fetch failed");
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void setupTabs() {
        final MainPagerAdapter pagerAdapter = this.adapter;
        final int[] items = this.tabs;
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width instead of scrolling them.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The title count follows the same adapter that sizes the pager.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The mode is set twice; only the last value, MODE_EXACTLY, takes effect.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_NORMAL);
                // Sizes go through DensityUtils.dp2px, so the line is 4 dp tall and 30 dp wide
                // with 3 dp corners on any screen density.
                linePagerIndicator.setLineHeight(DensityUtils.dp2px(context, 4.0f));
                linePagerIndicator.setLineWidth(DensityUtils.dp2px(context, 30.0f));
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(DensityUtils.dp2px(context, 3.0f));
                // The accelerating start and decelerating end make the line's two edges move at
                // different speeds while it slides between tabs.
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(getResources().getColor(R.color.tab_indicator));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScalePagerTitleView simplePagerTitleView = new ScalePagerTitleView(context);
                // index picks the title from tabs, so index 1 shows tab_me.
                simplePagerTitleView.setText(getResources().getString(items[index]));
                // The selected title grows from 19 to 22.
                simplePagerTitleView.setNormalSize(19.0f);
                simplePagerTitleView.setSelectedSize(22.0f);
                simplePagerTitleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_text_normal));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_text_selected));
                simplePagerTitleView.setBackgroundResource(R.drawable.bg_tab_title);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title only moves the pager; the binding below then moves the
                        // indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper forwards the pager's scroll and selection events to the indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void refreshBadge() {
        int count = 0;
        List<DownloadInfo> downloadInfos = DownloadTaskManager.getInstance().getActiveList();
        // A null list counts as zero.
        if (downloadInfos != null) {
            count = downloadInfos.size();
        }
        if (count > 0) {
            textCount.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+" while 42 shows "42"; zero hides the
            // badge.
            textCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            textCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus from calling onEvent after destruction.
        EventBus.getInstance().unregister(ListRefreshEvent.class, this);
    }

    @Override
    public void onEvent(ListRefreshEvent event) {
        // Any ListRefreshEvent just recounts the active downloads.
        refreshBadge();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_download) {
            startActivity(new Intent(this, DownloadActivity.class));
            EventLog.getInstance().logEvent("display", "main_download");
        } else if (v.getId() == R.id.iv_setting) {
            shareApp();
            EventLog.getInstance().logEvent("display", "main_share");
        }
    }

    private void shareApp() {
        String appName = getString(R.string.app_name);
        StringBuilder shareUrl = new StringBuilder();
        // The store link uses this app's trimmed package name plus a referrer parameter.
        shareUrl.append("https://play.google.com/store/apps/details?id=")
                .append(getPackageName().trim()).append("&referrer=utm_source%3DGP");
        try {
            // share_text is formatted with the link; if formatting throws, the bare link is shared
            // instead.
            shareUrl = new StringBuilder(String.format(getString(R.string.share_text), shareUrl.toString()));
        } catch (Exception ignored) {

        }
        BrowserUtils.shareText(this, appName, shareUrl.toString());
    }
}
