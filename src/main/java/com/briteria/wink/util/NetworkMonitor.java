/*
 * A singleton that keeps the last network status. On each connectivity broadcast it reads the
 * status again through NetworkHelper and calls the listener only when the new status differs from
 * the stored one. init() links that single receiver to the registered NetworkListeners, which can
 * be added at any time. startMonitoring() also initialises NetworkHelper, so it must run before
 * getNetworkStatus().
 */
package com.briteria.wink.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the platform's connectivity broadcasts and tells its listeners each time the network
 * status changes, e.g. when Wi-Fi comes up.
 */
public final class NetworkMonitor implements NetworkSensor {
  private static final NetworkMonitor INSTANCE = new NetworkMonitor();

  /**
   * Told of each change of the network status.
   */
  public interface NetworkListener {
    void onNetworkStatusChanged(NetworkStatus status);
  }

  /**
   * Copy-on-write, so a listener added while a broadcast is being sent does not disturb the loop
   * in init().
   */
  private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
  private NetworkStatus status;
  private BroadcastReceiver receiver;
  private Context receiverContext;

  public static NetworkMonitor getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    startMonitoring(context, new NetworkStatusListener() {
      @Override
      public void onStatusChanged(NetworkStatus networkStatus) {
        for (NetworkListener listener : listeners) {
          listener.onNetworkStatusChanged(networkStatus);
        }
      }
    });
  }

  public void addListener(NetworkListener listener) {
    listeners.add(listener);
  }

  @Override
  public synchronized void startMonitoring(Context context, final NetworkStatusListener listener) {
    // A receiver on this context is replaced; one on an earlier application context went with it.
    if (receiverContext == context.getApplicationContext()) {
      stopMonitoring(context);
    }
    NetworkHelper.getInstance().init(context);
    // The starting status is read before the receiver is registered, so the first broadcast
    // notifies only when the status really changed.
    status = NetworkHelper.getInstance().getStatus();
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        NetworkStatus now = NetworkHelper.getInstance().getStatus();
        if (now != status) {
          status = now;
          listener.onStatusChanged(now);
        }
      }
    };
    receiverContext = context.getApplicationContext();
    receiverContext.registerReceiver(receiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  public synchronized void stopMonitoring(Context context) {
    if (receiver != null) {
      // The receiver is unregistered on the context it was registered with, not on the one passed
      // in.
      receiverContext.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  @Override
  public NetworkStatus getNetworkStatus() {
    // Asks the platform again instead of returning the stored status.
    return NetworkHelper.getInstance().getStatus();
  }
}
