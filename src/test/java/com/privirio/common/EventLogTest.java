/*
 * Initializes AppContext, sends one event through the EventLog singleton, and reads it back from
 * the events lists of both analytics classes. Each backend records the event as its name paired
 * with a map or bundle keyed by that name. While enabled is false, neither logging method adds an
 * entry.
 */
package com.privirio.common;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @Test
    public void eventReachesBothBackendsKeyedByItsNameUntilDisabled() {
        AppContext.init(RuntimeEnvironment.getApplication());
        EventLog log = EventLog.getInstance();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(AppContext.getContext());
        // Both lists are cleared first, so index 0 and the final sizes count only this test's
        // events.
        MobclickAgent.events.clear();
        firebase.events.clear();

        log.logEvent("display", "page_me");
        assertEquals("display", MobclickAgent.events.get(0).first);
        assertEquals("page_me", MobclickAgent.events.get(0).second.get("display"));
        assertEquals("display", firebase.events.get(0).first);
        assertEquals("page_me", firebase.events.get(0).second.getString("display"));

        log.enabled = false;
        // The finally block restores the shared singleton's flag even if a call throws.
        try {
            log.logEventMap("probe_link", new HashMap<String, String>());
            log.logEvent("display", "page_probe");
        } finally {
            log.enabled = true;
        }
        assertEquals(1, MobclickAgent.events.size());
        assertEquals(1, firebase.events.size());
    }
}
