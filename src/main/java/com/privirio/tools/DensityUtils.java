package com.privirio.tools;

import android.content.Context;

/**
 * Conversions between dp and pixels, and the screen's size.
 */
public final class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.625 is 26.25 px, which
        // gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * In pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The tallest a view may be, in dp, given the screen height in pixels: the screen less the
     * status bar.
     */
    public static int getMaxHeight(Context context, int screenHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        // Looked up by name at run time; an id of 0 means no such dimension, and the status bar
        // then counts as 0 px.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        // Dividing by density turns the remaining pixels into dp, truncated: 1920 px less 63 px at
        // density 2.625 gives 707.
        return (int) ((screenHeight - statusBar) / density);
    }
}
