// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

/**
 * A banner size.
 */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    /**
     * Holds no width or height; the real AdSize reports them.
     */
    private AdSize() {
    }
}
