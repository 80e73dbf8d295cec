/*
 * A singleton that asks ConnectivityManager for the active network on each call, so each answer
 * reflects the moment of asking, and only the application context is kept. init() must run before
 * any query, because every query reads that context. getStatus() maps the network type for
 * NetworkMonitor's receiver.
 */
package com.briteria.wink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online and whether that is over Wi-Fi, from the platform's active
 * network. The engine hands it the application context at start.
 */
public final class NetworkHelper {
  private static final NetworkHelper INSTANCE = new NetworkHelper();

  private Context context;

  public static NetworkHelper getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    // The application context is kept, not the context passed in, so the singleton does not hold
    // on to an activity.
    this.context = context.getApplicationContext();
  }

  private NetworkInfo activeNetwork() {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager == null ? null : manager.getActiveNetworkInfo();
  }

  public boolean isConnected() {
    NetworkInfo info = activeNetwork();
    return info != null && info.isConnected();
  }

  public boolean isNetworkAvailable() {
    return isConnected();
  }

  public boolean isWifi() {
    NetworkInfo info = activeNetwork();
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  NetworkSensor.NetworkStatus getStatus() {
    NetworkInfo info = activeNetwork();
    if (info == null || !info.isConnected()) {
      return NetworkSensor.NetworkStatus.NetworkNotReachable;
    }
    switch (info.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        return NetworkSensor.NetworkStatus.NetworkReachableViaWiFi;
      case ConnectivityManager.TYPE_BLUETOOTH:
        return NetworkSensor.NetworkStatus.NetworkReachableViaBlueTooth;
      default:
        // Any other connected type, such as mobile data or ethernet, counts as WWAN.
        return NetworkSensor.NetworkStatus.NetworkReachableViaWWAN;
    }
  }
}
