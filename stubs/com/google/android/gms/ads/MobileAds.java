// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: initialising starts
// nothing and reports completion asynchronously on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ads SDK.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // Unlike the real status, this maps no adapters.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
