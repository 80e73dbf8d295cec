/*
 * Decides whether to offer an update by reading a stored VersionInfo JSON from preferences and
 * comparing its versionCode with a fixed build number. A newer version is passed to the registered
 * UpdateListener. startUpgrade is the entry point: it limits automatic checks to one per day,
 * refuses when offline, and otherwise runs checkUpdate on the caller's thread. status records the
 * last outcome and picks the branch checkUpdate takes; its finally block always clears updating
 * and stamps lastCheckTime.
 */
package com.privirio.update;

import android.content.Context;

import com.google.gson.Gson;
import com.privirio.common.AppContext;
import com.privirio.tools.PrefUtils;
import com.briteria.wink.util.NetworkHelper;

import app.base.log.Logger;

public class UpdateManager {

    private UpdateListener listener;
    private int status = 0;

    private boolean updating;
    private long lastCheckTime = 0;
    private volatile int upgradeAction;

    private UpdateManager() {
    }

    // 1: no new version, 2: same version, 3: newer version
    private int checkUpdateStatus(VersionInfo versionInfo) {
        // Example: a stored versionCode of 2011051957 is above the fixed value and yields 3. Null
        // info or a missing context yields 1.
        setStatus(1);
        if (versionInfo == null) {
            return 1;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            Logger.i("UpdateManager", "check updateStatus context == null");
            return 1;
        }
        int oldVersion = 2011051956;
        int newVersion = versionInfo.versionCode;
        Logger.i("UpdateManager", "check updateStatus oldVersion:%d, newVersion:%d", oldVersion, newVersion);
        if (newVersion < oldVersion) {
            Logger.i("UpdateManager", "check updateStatus NO_NEW_VERSION");
            return 1;
        }
        if (newVersion == oldVersion) {
            return 2;
        }
        return 3;
    }

    private void checkUpdate() {
        // Stays 8 only on the early return when there is no context. Otherwise it becomes the
        // comparison result, or -1 on any exception, before finally reports it.
        int updateStatus = 8;
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }
            String jsonValue = PrefUtils.getString(context, "update_info", "");
            VersionInfo versionInfo = new Gson().fromJson(jsonValue, VersionInfo.class);
            // startUpgrade sets status to 0 just before calling, so that path always compares
            // versions. The status-3 branch re-sends the stored info without comparing.
            if (status == 0 || status == 1) {
                updateStatus = checkUpdateStatus(versionInfo);
                Logger.d("UpdateManager", "check updateStatus = %d", updateStatus);
                if (updateStatus == 3) {
                    notifyNewVersion(versionInfo);
                    return;
                }
                return;
            } else if (status == 3) {
                notifyNewVersion(versionInfo);
                return;
            } else {
                // Caught below, so this ends as updateStatus -1.
                throw new IllegalStateException("invalid status");
            }
        } catch (Exception e) {
            updateStatus = -1;
        } finally {
            lastCheckTime = System.currentTimeMillis();
            updating = false;
            onUpgradeFinished(updateStatus);
        }
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isCheckDue() {
        // 86400000 ms is 24 hours. Since lastCheckTime starts at 0, the first call is always due.
        return System.currentTimeMillis() - lastCheckTime > 86400000;
    }

    private void onUpgradeFinished(int status) {
        int action = upgradeAction;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void notifyNewVersion(VersionInfo versionInfo) {
        setStatus(3);
        if (listener != null) {
            listener.onNewVersion(versionInfo);
        }
    }

    public int startUpgrade(int action) {
        Logger.log("UpdateManager", "startUpgrade action = %d", action);
        // Only action 0 is time-limited; other actions skip the check. Return codes: 5 throttled,
        // 4 a check at an equal or higher action already running, -6 no network, 0 started or
        // action raised.
        if (action == 0 && !isCheckDue()) {
            Logger.d("UpdateManager", "auto upgrade too frequently");
            return 5;
        } else if (updating) {
            Logger.i("UpdateManager", "already updating...");
            // Only raises the recorded action. For example, while running at 0, a request for 1
            // stores 1 and returns 0; a second request for 0 returns 4.
            if (upgradeAction >= action) {
                return 4;
            }
            upgradeAction = action;
            return 0;
        } else if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Logger.i("UpdateManager", "network unavailable");
            return -6;
        } else {
            upgradeAction = action;
            Logger.d("UpdateManager", "start upgrading...");
            setStatus(0);
            // checkUpdate runs synchronously and its finally clears this flag, so only a call made
            // while checkUpdate is still running sees it true.
            updating = true;
            checkUpdate();
            return 0;
        }
    }

    /**
     * The holder defers creating the single instance until getInstance first touches it, and class
     * initialisation runs that once.
     */
    private static class InstanceHolder {
        private static final UpdateManager instance = new UpdateManager();
    }
}
