// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback, with
// the callbacks under the names the code overrides: a = dismissed, c = showed.
package com.google.android.gms.ads;

/**
 * Events of an ad shown full screen; never called, since no ad fills.
 */
public abstract class FullScreenContentCallback {

    public void a() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void c() {
    }
}
