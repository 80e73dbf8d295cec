// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError.
package com.google.android.gms.ads;

/**
 * An ad error; the code reads nothing from it.
 */
public class AdError {

    /**
     * Code and message are dropped; the real AdError returns them.
     */
    public AdError(int code, String message) {
    }
}
