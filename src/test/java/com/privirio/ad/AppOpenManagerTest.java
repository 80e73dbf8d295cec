/*
 * Robolectric tests of the app-open ad manager. It remembers the activity passed to
 * onActivityStarted, and on onStart it either shows a loaded ad over that activity or logs why not
 * and asks for one. Slot 7 gates the request, and nothing is logged while the main screen is the
 * current activity. Outcomes are read back as the st values of ADstatus events. The second test
 * hands a loaded ad to the manager's private load callback.
 */
package com.privirio.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.privirio.activity.MainActivity;
import com.privirio.app.TikApplication;
import com.privirio.common.AppContext;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /**
     * Lists, in order, the st values of ADstatus events.
     */
    private static List<String> appOpenStatuses() {
        List<String> statuses = new ArrayList<>();
        for (Pair<String, Map<String, String>> event : MobclickAgent.events) {
            if ("ADstatus".equals(event.first) && event.second.containsKey("st")) {
                statuses.add(event.second.get("st"));
            }
        }
        return statuses;
    }

    @After
    public void clearConfig() {
        AdConfigManager.getInstance().parseConfig("");
    }

    @Test
    public void comingToTheForegroundAsksForAnAdOnlyWithSlot7AndNeverOverTheMainScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MobclickAgent.events.clear();
        AppOpenManager manager = new AppOpenManager(new TikApplication());
        // The activity is built but not set up, because only its reference is needed as the
        // current activity.
        manager.onActivityStarted(Robolectric.buildActivity(Activity.class).get());

        manager.onStart();
        // With no config, slot 7 is off, so the start is logged as unenable and no ad is asked
        // for.
        assertEquals(Arrays.asList("unenable"), appOpenStatuses());

        AdConfigManager.getInstance().parseConfig("{\"enable\":1,\"data\":[{\"enable\":1,\"position\":7}]}");
        manager.onStart();
        // Idling the looper delivers the load result, so the failure is logged before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in never fills, so the request ends in the failure callback.
        assertEquals(Arrays.asList("unenable", "request", "fail"), appOpenStatuses());

        manager.onActivityStarted(Robolectric.buildActivity(MainActivity.class).get());
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // With the main screen current, onStart logs nothing, so the list stays at three entries.
        assertEquals(3, appOpenStatuses().size());
    }

    @Test
    public void anAdLoadedJustNowIsShownOnTheNextStart() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AdConfigManager.getInstance().parseConfig("{\"enable\":1,\"data\":[{\"enable\":1,\"position\":7}]}");
        AppOpenManager manager = new AppOpenManager(new TikApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        manager.onActivityStarted(activity);
        manager.loadAd();
        final List<Activity> shownOver = new ArrayList<>();
        // Reads the manager's own callback by field name, so the test can deliver a loaded ad
        // without a network.
        AppOpenAd.AppOpenAdLoadCallback loaded = ReflectionHelpers.getField(manager, "loadCallback");
        // This subclass records which activity it is shown over instead of displaying anything.
        loaded.onAppOpenAdLoaded(new AppOpenAd() {
            @Override
            public void show(Activity over, FullScreenContentCallback callback) {
                shownOver.add(over);
            }
        });
        // The ad was loaded just before, so onStart shows it over the activity last passed to
        // onActivityStarted.
        manager.onStart();
        assertEquals(Arrays.asList(activity), shownOver);
    }
}
