/*
 * Robolectric tests of the singleton ad config manager, which turns a JSON config into a set of
 * enabled ad slots. Without a config only slot 4 is on. A config enabled as a whole replaces the
 * slots with the ones it lists as enabled, and a config disabled as a whole is ignored. A config
 * that fails to parse falls back to slot 4 and reports an ADstatus event to both analytics
 * libraries.
 */
package com.privirio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privirio.common.AppContext;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    /**
     * This instance is shared, so its state carries over from test to test; that is why
     * clearConfig resets it.
     */
    private final AdConfigManager manager = AdConfigManager.getInstance();

    @After
    public void clearConfig() {
        // An empty config restores the slot-4-only state that the first test expects.
        manager.parseConfig("");
    }

    @Test
    public void withoutConfigOnlySlot4IsOn() {
        assertTrue(manager.isEnabled(4));
        assertFalse(manager.isEnabled(5));
        assertFalse(manager.isEnabled(6));
        assertFalse(manager.isEnabled(7));
    }

    @Test
    public void configTurnsOnOnlyTheSlotsItEnables() {
        manager.parseConfig("{\"enable\":1,\"data\":[{\"enable\":1,\"position\":6},"
                + "{\"enable\":0,\"position\":5}]}");
        assertTrue(manager.isEnabled(6));
        assertFalse(manager.isEnabled(5));
        // A slot listed with enable 0 stays off, and slot 4 drops out once a valid config is
        // applied.
        assertFalse(manager.isEnabled(4));

        // Switched off as a whole, a config leaves the slots as they were.
        manager.parseConfig("{\"enable\":0,\"data\":[{\"enable\":1,\"position\":4}]}");
        assertTrue(manager.isEnabled(6));
        assertFalse(manager.isEnabled(4));
    }

    @Test
    public void unparsableConfigFallsBackToSlot4AndIsLoggedToBothAnalytics() {
        AppContext.init(RuntimeEnvironment.getApplication());
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Both analytics recorders keep events in in-memory lists. They are emptied so that index
        // 0 holds this test's event.
        firebase.events.clear();
        MobclickAgent.events.clear();
        // Slot 6 is turned on first, so the check below shows that a failed parse switches it off
        // again.
        manager.parseConfig("{\"enable\":1,\"data\":[{\"enable\":1,\"position\":6}]}");

        // The JSON is cut off and its position is not a number, so parsing fails.
        manager.parseConfig("{\"enable\":1,\"data\":[{\"position\":\"six\"");
        assertTrue(manager.isEnabled(4));
        assertFalse(manager.isEnabled(6));
        assertEquals("ADstatus", MobclickAgent.events.get(0).first);
        assertEquals("ad_probe_fail", MobclickAgent.events.get(0).second.get("display"));
        assertEquals("ADstatus", firebase.events.get(0).first);
        assertEquals("ad_probe_fail", firebase.events.get(0).second.getString("display"));
    }
}
