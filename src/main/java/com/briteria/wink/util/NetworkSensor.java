package com.briteria.wink.util;

import android.content.Context;

/**
 * Senses the device's network status.
 */
public interface NetworkSensor {

  /**
   * An enum representing the network status.
   */
  enum NetworkStatus {
    NetworkNotReachable,
    NetworkReachableViaWWAN,
    NetworkReachableViaWiFi,
    NetworkReachableViaBlueTooth;

    /**
     * Strips the common prefix, so NetworkReachableViaWiFi gives "WiFi" and NetworkNotReachable
     * gives "NotReachable"; renaming a constant changes the short name.
     */
    public String getShortName() {
      return toString().replace(equals(NetworkNotReachable) ? "Network"
          : "NetworkReachableVia", "");
    }
  }

  /**
   * Interface for listeners that should be notified of changes in the network status.
   */
  interface NetworkStatusListener {
    void onStatusChanged(NetworkStatus networkStatus);
  }

  /**
   * The same context is expected to be passed to stopMonitoring.
   */
  void startMonitoring(Context context, NetworkStatusListener listener);

  void stopMonitoring(Context context);

  NetworkStatus getNetworkStatus();
}
