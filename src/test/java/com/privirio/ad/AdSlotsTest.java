/*
 * Robolectric test that the slot config decides which banner is requested. With only slot 6
 * enabled, the main fragment logs its banner as not enabled, while the downloads screen requests
 * one and then logs a failure. The ad lifecycle is read back from the ADstatus events recorded by
 * MobclickAgent, keyed by slot name. restore puts back the empty config and the original interval.
 */
package com.privirio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.privirio.R;
import com.privirio.activity.DownloadActivity;
import com.privirio.common.AppContext;
import com.privirio.fragment.MainFragment;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    /**
     * Saved so that restore can put back the static interval this test sets to zero.
     */
    private final long interval = AdConstants.intervalMs;

    /**
     * Collects, in order, the status values logged under one slot key. Events for other keys are
     * skipped.
     */
    private static List<String> statuses(String slot) {
        List<String> statuses = new ArrayList<>();
        for (Pair<String, Map<String, String>> event : MobclickAgent.events) {
            if ("ADstatus".equals(event.first) && event.second.containsKey(slot)) {
                statuses.add(event.second.get(slot));
            }
        }
        return statuses;
    }

    @After
    public void restore() {
        AdConfigManager.getInstance().parseConfig("");
        AdConstants.intervalMs = interval;
    }

    @Test
    public void withOnlySlot6OnTheDownloadsBannerIsRequestedAndTheMainOneIsNot() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MobclickAgent.events.clear();
        // Zero so that the interval cannot hold back the downloads banner's request.
        AdConstants.intervalMs = 0;
        AdConfigManager.getInstance().parseConfig("{\"enable\":1,\"data\":[{\"enable\":1,\"position\":6}]}");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainFragment main = new MainFragment();
        // commitNow attaches the fragment at once, so its banner code runs before the looper is
        // drained.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Drains posted tasks, ad callbacks among them, before the events are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(statuses("main_in").contains("unenable"));
        assertFalse(statuses("main_in").contains("request"));
        // The stand-in never fills: the banner is asked for, fails, and the slot stays empty.
        assertEquals(Arrays.asList("request", "fail"), statuses("download_in"));
        // After the failed load nothing is added to the banner container.
        assertEquals(0, ((ViewGroup) downloads.findViewById(R.id.ad_view_container)).getChildCount());
    }
}
