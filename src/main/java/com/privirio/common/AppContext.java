package com.privirio.common;

import android.content.Context;

/**
 * Static holder for a Context that other classes read; it returns null until init has run.
 */
public class AppContext {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        AppContext.context = context;
    }
}
