/*
 * Process entry point that sets up shared services before any screen runs. attachBaseContext
 * installs MultiDex. onCreate then configures logging, the app context, the default HTTPS hostname
 * check, the download network layer, stored downloads, analytics, the update dialog listener and
 * the mobile ads SDK. It creates the app-open ad manager last and keeps it in the static
 * appOpenManager.
 */
package com.privirio.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.base.log.Logger;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.privirio.ad.AppOpenManager;
import com.privirio.common.AppContext;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.update.UpdateDialogLauncher;
import com.privirio.update.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.briteria.wink.WinkManager;
import com.briteria.wink.util.NetworkMonitor;
import com.briteria.wink.util.NetworkSensor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TikApplication extends Application {

    private boolean baseContextAttached = false;

    public static AppOpenManager appOpenManager;

    /**
     * Initializes WinkManager and the network monitor, then calls WinkManager each time the
     * monitor reports a WiFi connection; other statuses are ignored.
     */
    private void initNetwork() {
        WinkManager.init(this);
        Logger.configure(false, 2);
        NetworkMonitor.getInstance().init(this);
        NetworkMonitor.getInstance().addListener(new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkSensor.NetworkStatus status) {
                if (status.equals(NetworkSensor.NetworkStatus.NetworkReachableViaWiFi)) {
                    WinkManager.getInstance().onWifiConnected();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load from then on.
        MultiDex.install(this);
        baseContextAttached = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.configure(false, 2);
        AppContext.init(this);
        // Captures the platform's default verifier and installs a wrapper that passes every
        // hostname check to it unchanged.
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformVerifier.verify(hostname, session);
            }
        });
        initNetwork();
        DownloadTaskManager.getInstance().loadDownloads();
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "googleplay", 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setCatchUncaughtExceptions(true);

        MobclickAgent.setScenarioType(this.getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        UpdateManager.getInstance().setListener(new UpdateDialogLauncher());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Created right after MobileAds.initialize is called, without waiting for its completion
        // callback; the constructor registers for activity and process lifecycle events.
        appOpenManager = new AppOpenManager(this);
    }
}
