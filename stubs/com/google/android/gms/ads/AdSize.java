// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize; `h` is the name the code
// uses for the standard banner size.
package com.google.android.gms.ads;

/**
 * A banner size.
 */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize h = new AdSize();

    private AdSize() {
    }
}
