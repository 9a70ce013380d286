/*
 * Drives the static sign-in helper against a Robolectric activity, and writes each callback of an
 * ad provider listener as a word in a list. Each test then checks the exact order and count of
 * reports by comparing the list's text. Before signIn is called, the services package can be
 * installed and an account added through the package and account manager shadows; which of these
 * is present picks the path the helper takes. AppConfig.resolutionPending is static and is set by
 * the helper, so it is reset before each test.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesHelperTest {

    private Activity activity;
    /**
     * Filled only by the provider below. Its toString, such as "[failure]", is what the tests
     * compare, so both order and repeats count.
     */
    private final List<String> heard = new ArrayList<>();
    private final AppConfig.AdProvider provider = new AppConfig.AdProvider() {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailure() {
            heard.add("failure");
        }
    };

    @Before
    public void start() {
        // resolutionPending is static state that outlives a test; without this reset, a pending
        // resolution left by one test would change what signIn does in the next.
        AppConfig.resolutionPending = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Makes the services package appear installed to the package manager shadow; tests that skip
     * this take the path where the services are missing.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    @Test
    public void withAnAccountTheHelperSignsInGivesTheNamesAndSignsOut() {
        installPlayServices();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("drummer@mail.example", "com.google"));
        GamesHelper.signIn(activity, true, provider);
        assertEquals("[success]", heard.toString());
        assertTrue(GamesHelper.isConnected());
        assertEquals("drummer@mail.example", GamesHelper.getAccountName());
        // The player name expected is the part of the account name before the at sign.
        assertEquals("drummer", GamesHelper.getPlayerName());
        // No assertion follows, so this only checks that counting an event while connected returns
        // without throwing.
        GamesHelper.incrementEvent("pads_played", 3);

        GamesHelper.signOut(activity);
        assertFalse(GamesHelper.isConnected());
        assertNull(GamesHelper.getAccountName());
    }

    @Test
    public void withoutAnAccountTheFailureIsResolvedOnlyWhenAskedAndOnlyOnce() {
        installPlayServices();
        // With the second argument false, the failure is reported at once and no resolution screen
        // is started.
        GamesHelper.signIn(activity, false, provider);
        assertEquals("[failure]", heard.toString());

        // Asked to resolve, the helper starts a screen for result with request code 7517 and sets
        // resolutionPending, and the listener hears nothing more.
        GamesHelper.signIn(activity, true, provider);
        assertTrue(AppConfig.resolutionPending);
        assertEquals(7517, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // While a resolution is pending, a further signIn adds no report, so the list still holds
        // only the failure from the first call.
        GamesHelper.signIn(activity, true, provider);
        assertEquals("[failure]", heard.toString());
    }

    @Test
    public void failuresWithoutAResolutionShowAnErrorAndReportAtOnce() {
        // Without the services package there is no resolution to start, so the failure is reported
        // at once and an error dialog is shown.
        GamesHelper.signIn(activity, true, provider);
        assertEquals("[failure]", heard.toString());
        assertNotNull(ShadowDialog.getLatestDialog());

        installPlayServices();
        ShadowDialog.reset();
        // With the services present but no active network, the helper sets resolutionPending yet
        // still reports the failure straight away and shows a dialog; ShadowDialog.reset above
        // makes sure that dialog is a new one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GamesHelper.signIn(activity, true, provider);
        assertEquals("[failure, failure]", heard.toString());
        assertTrue(AppConfig.resolutionPending);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
