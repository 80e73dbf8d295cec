/*
 * Sends analytics events to both Umeng's MobclickAgent and Firebase Analytics through one lazily
 * created singleton. Callers use logEvent for a single value or logEventMap for a string map. Both
 * return at once when enabled is false. Otherwise the same map goes to Umeng as is and to Firebase
 * as a Bundle of string parameters.
 */
package com.privirio.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventLog {

    public Context context;
    private FirebaseAnalytics firebase;
    /**
     * Public switch checked at the start of both logging methods; clearing it drops events rather
     * than queueing them.
     */
    public boolean enabled = true;

    /**
     * Runs on first getInstance() call, so AppContext.init must have been called before any
     * event is logged.
     */
    private EventLog() {
        context = AppContext.getContext();
        firebase = FirebaseAnalytics.getInstance(context);
    }

    private void logFirebase(String event, HashMap<String, String> eventMap) {
        Set<Map.Entry<String, String>> set = eventMap.entrySet();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : set) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        firebase.logEvent(event, bundle);
    }

    private void logUmeng(String event, HashMap<String, String> eventMap) {
        MobclickAgent.onEvent(context, event, eventMap);
    }

    public static EventLog getInstance() {
        return InstanceHolder.instance;
    }

    // The value is sent as the only parameter, keyed by the event name itself.
    public void logEvent(final String event, final String eventValue) {
        if (!enabled) return;
        // For example logEvent("display", "probe_help") becomes the event display with the single
        // parameter display=probe_help.
        logEventMap(event, new HashMap<String, String>() {
            {
                put(event, eventValue);
            }
        });
    }

    public void logEventMap(String event, HashMap<String, String> eventMap) {
        if (!enabled) return;
        logUmeng(event, eventMap);
        logFirebase(event, eventMap);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the constructor runs once, at
     * that moment, without explicit locking.
     */
    private static class InstanceHolder {
        public static EventLog instance = new EventLog();
    }

}
