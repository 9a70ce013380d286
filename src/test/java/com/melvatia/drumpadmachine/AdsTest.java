package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvatia.dubstepdrumpadmachine.R;

import drum.adsmediator.AdsController;
import drum.adsmediator.ads.banner.BannerPlace;
import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.iAds.Reward;
import drum.adsmediator.model.AdSourceEntry;
import drum.timereport.dao.ReportDatabaseHelper;
import drum.timereport.dao.model.ReportItem;
import drum.timereport.sync.ReportScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static List<String> events() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void theMediatorIsSeededFromTheBundledConfigWithTheCountrysOrTheWorldsSources() {
        MainActivity activity = AppProcess.launch();
        List<String> banners = DBHelper.getInstance(activity).getBannerClasses();
        assertEquals(3, banners.size());
        assertTrue(banners.get(0).endsWith("BannerAdMob"));
        assertTrue(banners.get(1).endsWith("BannerFacebook"));

        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("ru");
        List<String> interstitials = DBHelper.getInstance(activity).getInterstitialClasses();
        assertEquals(4, interstitials.size());
        assertTrue(interstitials.get(0).endsWith("InterstitialAdMob"));
        assertTrue(interstitials.get(1).endsWith("InterstitialYandex"));
    }

    @Test
    public void theBannerPlaceRotatesItsBannersEachMinute() {
        MainActivity activity = AppProcess.launch();
        BannerPlace place = activity.findViewById(R.id.vBannerPlace);
        assertEquals(com.facebook.ads.AdView.class, place.getChildAt(0).getClass());
        idle(Duration.ofSeconds(60));
        assertEquals(com.mobfox.sdk.bannerads.Banner.class, place.getChildAt(0).getClass());
        idle(Duration.ofSeconds(60));
        assertEquals(com.google.android.gms.ads.AdView.class, place.getChildAt(0).getClass());
    }

    @Test
    public void aFailedBannerIsReportedAndTheNextIsTriedFifteenSecondsLater() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = events().size();
        MainActivity activity = AppProcess.launch();
        assertTrue(events().subList(before, events().size()).stream().anyMatch(e -> e.startsWith("failed_ad_us ")));
        BannerPlace place = activity.findViewById(R.id.vBannerPlace);
        assertEquals(com.facebook.ads.AdView.class, place.getChildAt(0).getClass());
        idle(Duration.ofSeconds(15));
        assertEquals(com.mobfox.sdk.bannerads.Banner.class, place.getChildAt(0).getClass());
    }

    @Test
    public void everySecondRequestShowsAnAdInterstitialAndRewardedInTurn() {
        MainActivity activity = AppProcess.launch();
        int before = events().size();
        for (int i = 0; i < 4; i++) {
            activity.maybeShowInterstitial();
            idle(Duration.ofSeconds(2));
        }
        List<String> shown = events().subList(before, events().size());
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).startsWith("show_ad_interst "));
        assertTrue(shown.get(1).startsWith("show_ad_rewarded "));
    }

    @Test
    public void storedAdsDisabledFlagsSwitchInterstitialsOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("ads_disabled_unsynced", true).apply();
        MainActivity activity = AppProcess.launch();
        int before = events().size();
        for (int i = 0; i < 2; i++) activity.maybeShowInterstitial();
        idle(Duration.ofSeconds(2));
        assertEquals(before, events().size());
    }

    @Test
    public void aCompletedRewardedVideoHandsItsRewardToTheListener() {
        MainActivity activity = AppProcess.launch();
        Reward[] got = new Reward[1];
        AdsController controller = new AdsController(activity, null).initRewardedAds(reward -> got[0] = reward);
        idle(Duration.ZERO);
        controller.showRewardedAd();
        idle(Duration.ofSeconds(1));
        assertTrue(got[0] instanceof AdSourceEntry);
    }

    @Test
    public void theSyncJobIsScheduledAtTheStoredIntervalAndFetchesTheConfig() throws Exception {
        MainActivity activity = AppProcess.launch();
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("AdsSyncJob").iterator().next();
        assertEquals(TimeUnit.HOURS.toMillis(6), request.getIntervalMs());

        new JobProxy.Common(Robolectric.setupService(com.novoda.merlin.service.MerlinService.class), new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null);
        assertTrue(Waits.until(() -> TestServer.start().served().contains("ads-config.example:3500 /ads/v1/config.json 200")));
        // the run and the fetch each cancel and schedule again; a schedule stands at the end
        assertTrue(Waits.until(() -> !JobManager.instance().getAllJobRequestsForTag("AdsSyncJob").isEmpty()));
    }

    @Test
    public void bannerTimeIsReportedAndFlushedAsEventsEachMinute() throws Exception {
        ActivityController<MainActivity> controller = AppProcess.start();
        ReportDatabaseHelper reports = ReportDatabaseHelper.getInstance(controller.get());
        ReportItem item = reports.queryAll().get(0);
        assertEquals("BannerFacebook", item.getAction());
        assertEquals(ReportItem.ActiveState.ACTIVE, item.getActive());
        Thread.sleep(1100);
        controller.pause();
        assertEquals(ReportItem.ActiveState.PAUSED, reports.queryAll().get(0).getActive());

        int before = events().size();
        ReportScheduler.getInstance().flushReports();
        assertTrue(events().get(before).startsWith("BannerFacebook "));
        assertTrue(events().get(before).contains("value=1"));
        assertEquals(0, reports.queryAll().get(0).getSumInMillis());
    }
}
