package com.umeng.analytics;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), whose back-end can't be had
 * here: it sends nothing and keeps every event it was given in {@link #events}.
 */
public class MobclickAgent {

    /** Each event as its name and a copy of its parameters, in order. */
    public static final List<Pair<String, Map<String, String>>> events = new ArrayList<>();

    public enum PageMode {
        AUTO
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        synchronized (events) {
            events.add(Pair.create(eventId, (Map<String, String>) new HashMap<>(map)));
        }
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /**
     * Empty: uncaught exceptions are left alone here, whereas the real agent collects crashes when
     * this is enabled.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
