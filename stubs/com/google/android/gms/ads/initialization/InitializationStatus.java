// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

/**
 * The state of the ad adapters after initialising; there are none here.
 */
public interface InitializationStatus {
}
