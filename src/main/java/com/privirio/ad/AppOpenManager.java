/*
 * Shows an app-open ad when the app returns to the foreground. The constructor registers for every
 * activity's lifecycle callbacks, which keep currentActivity pointing at the latest started or
 * resumed activity, and for process lifecycle events. Each process ON_START calls
 * showAdIfAvailable unless MainActivity is current. An ad loads asynchronously into appOpenAd
 * along with its load time, counts as expired after AdConstants.intervalMs, and is reloaded after
 * dismissal or whenever a show is refused. The constructor starts no load, so the first foreground
 * event with no fresh ad only requests one.
 */
package com.privirio.ad;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.privirio.activity.MainActivity;
import com.privirio.app.TikApplication;

import app.base.log.Logger;

/**
 * 用法： new AppOpenManager(this)
 */

public class AppOpenManager implements LifecycleObserver, android.app.Application.ActivityLifecycleCallbacks {

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Null until a load succeeds, and null again once the shown ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final TikApplication application;
    private Activity currentActivity;
    /**
     * Wall-clock millis of the last successful load; it stays 0 before any load, when appOpenAd is
     * still null.
     */
    private long loadTime = 0;
    /**
     * Static, so all instances share it; it is set once the ad is on screen and cleared on
     * dismissal, which blocks a second show in between.
     */
    private static boolean isShowing = false;

    public AppOpenManager(TikApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // A fresh ad is kept; an expired one falls through here and is replaced when the new load
        // succeeds.
        if (isAdAvailable()) return;
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        AdStatusLogger.log("st", "fail");
                    }

                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = System.currentTimeMillis();
                        AdStatusLogger.log("st", "loaded");
                    }

                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                this.application, "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID",
                request, 1, this.loadCallback);
        AdStatusLogger.log("st", "request");
    }

    /**
     * True only when an ad is held and it loaded less than AdConstants.intervalMs (3 minutes) ago,
     * so an older ad counts as expired.
     */
    public boolean isAdAvailable() {
        long dateDifference = System.currentTimeMillis() - this.loadTime;
        return (appOpenAd != null) && (dateDifference < AdConstants.intervalMs);
    }

    public void showAdIfAvailable() {
        // Type 7 must be enabled in AdConfigManager; with an empty config only type 4 is enabled,
        // so nothing is shown or loaded.
        if (!AdConfigManager.getInstance().isEnabled(7)) {
            AdStatusLogger.log("st", "unenable");
            return;
        }
        if (!isShowing && isAdAvailable()) {
            Logger.log("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Drops the used ad before loadAd runs, so loadAd's availability check
                            // fails and a new request goes out.
                            appOpenAd = null;
                            isShowing = false;
                            loadAd();
                            AdStatusLogger.log("st", "closed");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowing = true;
                            AdStatusLogger.log("st", "show");
                        }
                    };

            // The activity recorded by the lifecycle callbacks hosts the ad.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Logger.log("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, so it can stay null until another activity
        // starts or resumes.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger.log("AppOpenManager", "onStart");
        if (currentActivity != null && (currentActivity instanceof MainActivity)){
            // no app-open ad over MainActivity
            return;
        }
        showAdIfAvailable();
    }
}
