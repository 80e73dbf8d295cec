/*
 * Receives push messages and token refreshes. Each message is passed with the application context
 * to NotificationHelper.handleMessage, and a new token is only logged.
 */
package com.privirio.push;

import app.base.log.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TIKFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TIKFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.d(TAG, "remote message received");
        // The application context outlives this service.
        NotificationHelper.handleMessage(getApplicationContext(), remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.d(TAG, "onNewToken: %s", token);
    }
}
