/*
 * Checks the controls that build interstitial, banner and rewarded ads and choose which one to
 * show. Before each test the DBHelper singleton is cleared and a new activity is set up. The
 * callback records, by class name, each ad that reports ready or failed. When asked to show, a
 * control moves its index along its ads list. It reports an ad that cannot show through onAdFailed
 * and goes on to the next one; for rewarded ads it goes back to the start of the list.
 */
package drum.adsmediator.ads.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import drum.adsmediator.ads.a.BannerControl;
import drum.adsmediator.ads.a.InterstitialControl;
import drum.adsmediator.ads.a.RewardedControl;
import drum.adsmediator.ads.interstitial.InterstitialAdMob;
import drum.adsmediator.ads.interstitial.InterstitialChartboost;
import drum.adsmediator.ads.interstitial.InterstitialFacebook;
import drum.adsmediator.ads.rewarded.RewardedAdMob;
import drum.adsmediator.ads.rewarded.RewardedUnity;
import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private Activity activity;
    private final List<String> failed = new ArrayList<>();
    private final List<String> ready = new ArrayList<>();
    private final IAdsLoaderCallback callback = new IAdsLoaderCallback() {
        @Override
        public void onAdsLoaded() {
        }

        @Override
        public void onAdReady(String adName, AdsType type) {
            ready.add(adName);
        }

        @Override
        public void onAdFailed(String adName, AdsType type, String error) {
            failed.add(adName);
        }
    };

    @Before
    public void start() throws Exception {
        // Clearing the singleton makes getInstance build the helper again for this test's
        // activity, so no instance carries over from an earlier test.
        java.lang.reflect.Field db = drum.adsmediator.dao.DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachConfiguredAdIsBuiltOnceAndReportsItsLoadUnderItsOwnName() {
        // The SIM country is set before either control is built, so both read it; the counts below
        // are checked for this country.
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("ru");
        InterstitialControl interstitials = new InterstitialControl(activity, callback);
        BannerControl banners = new BannerControl(activity, callback);
        // Some ads report their load through messages posted to the main looper, so the looper
        // must run before the ready list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner control holds as many ads as the database lists banner classes.
        assertEquals(drum.adsmediator.dao.DBHelper.getInstance(activity).getBannerClasses().size(), banners.ads.size());

        Set<String> names = new TreeSet<>();
        for (InterstitialAd2 ad : interstitials.ads) names.add(ad.getClass().getName());
        // Four distinct interstitial classes, and the ready reports name exactly those classes, so
        // each ad reported under its own class name.
        assertEquals(4, names.size());
        assertEquals(names, new TreeSet<>(ready));
    }

    @Test
    public void anInterstitialThatCantShowIsReportedAndTheNextThatCanIsShownAndKept() {
        InterstitialControl control = new InterstitialControl(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.ads.get(0) instanceof InterstitialAdMob);
        control.showInterstitial(activity);
        // After the first show, the index stands at 1.
        assertEquals(1, control.index);

        // Showing the ad at 1 directly uses up its load. The next showInterstitial call then finds
        // it unable to show, reports it as failed and moves on.
        control.ads.get(1).showAd();
        control.showInterstitial(activity);
        assertEquals(InterstitialFacebook.class.getName(), failed.get(0));
        // The control reaches the Chartboost interstitial at 2, shows it, and keeps the index
        // there.
        assertEquals(2, control.index);
        assertEquals(InterstitialChartboost.class.getName(), control.shownAdName());
    }

    @Test
    public void aRewardedAdThatCantShowFallsBackAlongTheListFromTheStart() {
        RewardedControl control = new RewardedControl(activity, callback).loadRewarded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.ads.get(0) instanceof RewardedAdMob);
        assertTrue(control.ads.get(1) instanceof RewardedUnity);
        assertTrue(control.showRewarded());
        // After the first show, the index stands at 1, the last ad in the list.
        assertEquals(1, control.index);

        // Showing the ad at 1 directly leaves it unable to show, so the next call reports it and,
        // with no ad after it, goes back to 0.
        control.ads.get(1).showAd();
        assertTrue(control.showRewarded());
        assertEquals(RewardedUnity.class.getName(), failed.get(0));
        assertEquals(0, control.index);
        // The AdMob ad at the start of the list is the one shown, and the index stays at 0.
        assertEquals(RewardedAdMob.class.getName(), control.shownAdName());
    }
}
