/*
 * Gson target for the ad configuration: a global enable flag plus per-position enable entries,
 * read by AdConfigManager.
 */
package com.privirio.ad;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ADConfigInfo {

    public int enable;
    public List<DataBean> data;

    @Keep
    public static class DataBean {

        public int enable;
        public int position;
    }
}
