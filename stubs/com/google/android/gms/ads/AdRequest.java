// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest; the builder is called
// both as build() and as d() (its shortened name) in the code.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, since no ad is ever served.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }

        public AdRequest d() {
            return build();
        }
    }
}
