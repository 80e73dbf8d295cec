/*
 * Quality levels, with a helper that picks one from a screen height.
 */
package com.privirio.bean;

public enum VideoQuality {
    auto,
    small,
    medium,
    hd720,
    hd1080;

    /**
     * Only height is used: 719 gives medium, 720 gives hd720, and 1080 or more gives hd1080.
     */
    public static VideoQuality preferQualityForScreen(int height, int width) {
        if (height < 480) {
            return small;
        }
        if (height < 720) {
            return medium;
        }
        if (height < 1080) {
            return hd720;
        }
        return hd1080;
    }
}
