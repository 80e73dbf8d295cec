package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk), whose back-end can't be had here: it
 * contacts nothing.
 */
public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
    }
}
