/*
 * Process-wide store of per-position ad switches parsed from a JSON config and queried by ad-type
 * number.
 */
package com.privirio.ad;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;

import app.base.log.Logger;

public class AdConfigManager {
    private final SparseArray<ADConfigInfo.DataBean> dataBeans = new SparseArray<>(10);

    public static AdConfigManager getInstance() {
        return AdConfigHolder.instance;
    }

    /**
     * With no entries, only type 4 counts as enabled; otherwise a type needs an entry with enable
     * above 0, e.g. type 7 needs {"position":7,"enable":1}.
     */
    public boolean isEnabled(int adType) {
        int size = dataBeans.size();
        if (size == 0) {
            return 4 == adType;
        }
        return dataBeans.get(adType) != null && dataBeans.get(adType).enable > 0;
    }


    /**
     * An empty string or any exception during parsing clears all entries. A parse with global
     * enable above 0 adds or replaces entries by position and does not remove earlier ones.
     */
    public void parseConfig(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            dataBeans.clear();
            return;
        }
        try {
            ADConfigInfo configInfo =
                    new Gson().fromJson(configStr, ADConfigInfo.class);
            if (configInfo.enable > 0 && configInfo.data != null) {
                for (ADConfigInfo.DataBean dataBean : configInfo.data) {
                    dataBeans.put(dataBean.position,dataBean);
                }
            }
        } catch (Exception e) {
            dataBeans.clear();
            AdStatusLogger.log("display","ad_probe_fail");
            Logger.e(e);
        }
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class.
     */
    private static class AdConfigHolder{
        private static final AdConfigManager instance = new AdConfigManager();
    }

}
