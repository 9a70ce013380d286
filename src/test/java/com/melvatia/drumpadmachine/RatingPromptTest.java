/*
 * Checks when the app asks for a rating and what each answer on the rating screen stores.
 * launchNumber seeds launch_num in the prefs file and launches the app. It returns the started
 * intent only when that intent opens AskForRatingActivity, and null otherwise. The second test
 * builds the rating screen three times from one prompt intent and calls later, notAskAgain and
 * rate in turn. It reads do_not_rate from the same prefs file and the last analytics hit from the
 * tracker.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * Reads the same prefs file the app uses, through the application rather than an activity, so
     * it works before any launch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Launches the app as the given launch and says whether it asked for a rating.
     */
    private static Intent launchNumber(int launch) {
        // Stores the count before this launch, e.g. 4 when asking for launch 5.
        prefs().edit().putInt("launch_num", launch - 1).apply();
        MainActivity activity = AppProcess.launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Any other started screen, or an intent with no component, counts as no prompt.
        return started != null && started.getComponent() != null
                && started.getComponent().getClassName().equals(AskForRatingActivity.class.getName()) ? started : null;
    }

    @Test
    public void everyFifthLaunchAsksForARatingUntilDoNotRateIsStored() {
        // Launches 1 to 4 ask nothing and launches 5 and 10 ask. Once do_not_rate is true, launch
        // 15 asks nothing although it is a multiple of 5.
        for (int launch = 1; launch <= 4; launch++) assertNull(launchNumber(launch));
        assertTrue(launchNumber(5) != null);
        assertTrue(launchNumber(10) != null);
        prefs().edit().putBoolean("do_not_rate", true).apply();
        assertNull(launchNumber(15));
    }

    @Test
    public void rateStoresDoNotRateAndOpensTheAppsStorePageWhileLaterStoresNothing() {
        Intent prompt = launchNumber(5);
        AskForRatingActivity later = Robolectric.buildActivity(AskForRatingActivity.class, prompt).setup().get();
        later.later(null);
        assertTrue(later.isFinishing());
        // Later closes the screen and writes no do_not_rate key at all.
        assertFalse(prefs().contains("do_not_rate"));

        AskForRatingActivity never = Robolectric.buildActivity(AskForRatingActivity.class, prompt).setup().get();
        never.notAskAgain(null);
        assertTrue(prefs().getBoolean("do_not_rate", false));
        assertNull(shadowOf(never).getNextStartedActivity());

        // Removed so that the next check sees the rate answer's own write.
        prefs().edit().remove("do_not_rate").apply();
        AskForRatingActivity rate = Robolectric.buildActivity(AskForRatingActivity.class, prompt).setup().get();
        rate.rate(null);
        assertTrue(prefs().getBoolean("do_not_rate", false));
        // Rate opens this app's own store page with the referrer, and logs an event with action
        // open_dubstep_dpm_page and label market_google.
        assertEquals("https://play.google.com/store/apps/details?id=com.melvatia.dubstepdrumpadmachine&referrer=utm_source%3Ddubstep_dpm",
                shadowOf(rate).getNextStartedActivity().getDataString());
        Tracker tracker = DrumPadMachineApplication.getInstance().getTracker();
        Map<String, String> hit = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("open_dubstep_dpm_page", hit.get("&ea"));
        assertEquals("market_google", hit.get("&el"));
    }
}
