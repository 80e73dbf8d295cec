/*
 * Checks that NetworkMonitor, once initialised, calls its listeners only when a connectivity
 * broadcast brings a different status. It also checks that NetworkHelper answers from the same
 * shadowed ConnectivityManager. The test sets the active network through the shadow, sends
 * CONNECTIVITY_ACTION, and idles the main looper so the receiver runs before asserting.
 */
package com.briteria.wink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    private static void connect(ConnectivityManager cm, int type) {
        // Makes an available, connected network of the given type the active one, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void tellsListenersWhenTheStatusChangesToWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is set before init, so that is the status the monitor starts from.
        connect(cm, ConnectivityManager.TYPE_MOBILE);
        final List<NetworkSensor.NetworkStatus> statuses = new ArrayList<>();
        NetworkMonitor.getInstance().init(app);
        // The listener is added after init, so the starting status is not reported to it.
        NetworkMonitor.getInstance().addListener(new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkSensor.NetworkStatus status) {
                statuses.add(status);
            }
        });
        assertTrue(NetworkHelper.getInstance().isConnected());
        assertFalse(NetworkHelper.getInstance().isWifi());

        // The same status again is no change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statuses.isEmpty());

        connect(cm, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call, for the switch from mobile to wifi.
        assertEquals(1, statuses.size());
        assertEquals(NetworkSensor.NetworkStatus.NetworkReachableViaWiFi, statuses.get(0));
        assertTrue(NetworkHelper.getInstance().isWifi());
    }
}
