// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, with the callbacks
// under the names the code overrides: R = loaded, u = clicked, M = left the application,
// T = opened, B = closed.
package com.google.android.gms.ads;

/**
 * Banner events; only onAdFailedToLoad is ever called, since no ad fills.
 */
public abstract class AdListener {

    public void R() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void u() {
    }

    public void M() {
    }

    public void T() {
    }

    public void B() {
    }
}
