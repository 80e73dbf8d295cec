// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize; `h` is the name the code
// uses for the standard banner size.
package com.google.android.gms.ads;

/**
 * A banner size, width by height in dp.
 */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize h = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
