/*
 * Robolectric tests of the ads mediator as the app runs it. Each test launches MainActivity
 * through AppProcess, drives it through its public calls, and judges the result from the banner
 * place's view, the ad database, the job scheduler and the analytics events list. Timed behaviour
 * is driven by idling the main looper, so rotations and retries happen without real waiting. The
 * sync tests run the scheduled job by hand and poll with Waits.until, because the job and its
 * fetch finish on other threads.
 */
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

import contentserver.ContentServer;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Tests read this list's size before acting and check only the entries after that index, so
     * events from the launch or an earlier step don't count.
     */
    private static List<String> events() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents();
    }

    /**
     * For example, showEvent("interst", "interstitial.InterstitialAdMob") gives "show_ad_interst
     * Bundle[{category=other, label=drum.adsmediator.ads.interstitial.InterstitialAdMob,
     * value=0}]", the full text an event must equal.
     */
    private static String showEvent(String kind, String ad) {
        return "show_ad_" + kind + " Bundle[{category=other, label=drum.adsmediator.ads." + ad + ", value=0}]";
    }

    /**
     * Moves the main looper's clock forward by time and runs each task that falls due;
     * Duration.ZERO runs only what is already due.
     */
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

        // The country is set only after the launch, and AdsUtils.getCountryCode prefers the SIM's
        // country, so the interstitial list below depends on the country read at query time.
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("ru");
        List<String> interstitials = DBHelper.getInstance(activity).getInterstitialClasses();
        assertEquals(4, interstitials.size());
        assertTrue(interstitials.get(0).endsWith("InterstitialAdMob"));
        assertTrue(interstitials.get(1).endsWith("InterstitialYandex"));
    }

    @Test
    public void theBannerPlaceRotatesItsBannersEachMinuteUntilTheScreenIsDestroyed() {
        ActivityController<MainActivity> controller = AppProcess.start();
        BannerPlace place = controller.get().findViewById(R.id.vBannerPlace);
        // The place holds one banner view at a time, and each 60 seconds of idling swaps it for
        // the next: Facebook, then MobFox, then Google.
        assertEquals(com.facebook.ads.AdView.class, place.getChildAt(0).getClass());
        idle(Duration.ofSeconds(60));
        assertEquals(com.mobfox.sdk.bannerads.Banner.class, place.getChildAt(0).getClass());
        idle(Duration.ofSeconds(60));
        assertEquals(com.google.android.gms.ads.AdView.class, place.getChildAt(0).getClass());

        // Destroying the screen must end the rotation, so after another minute the Google view is
        // still the one shown.
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(60));
        assertEquals(com.google.android.gms.ads.AdView.class, place.getChildAt(0).getClass());
    }

    @Test
    public void aFailedBannerIsReportedAndTheNextIsTriedFifteenSecondsLater() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkChecker.isOffline returns true and the launch's first
        // banner fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = events().size();
        MainActivity activity = AppProcess.launch();
        // The failure event's prefix carries AdsUtils.getInfo, the lowercased country, which is us
        // in this run.
        assertTrue(events().subList(before, events().size()).stream().anyMatch(e -> e.startsWith("failed_ad_us ")));
        BannerPlace place = activity.findViewById(R.id.vBannerPlace);
        assertEquals(com.facebook.ads.AdView.class, place.getChildAt(0).getClass());
        // A failed banner is replaced after 15 seconds, well before the 60-second rotation would
        // come round.
        idle(Duration.ofSeconds(15));
        assertEquals(com.mobfox.sdk.bannerads.Banner.class, place.getChildAt(0).getClass());
    }

    @Test
    public void everySecondRequestShowsAnAdInterstitialAndRewardedInTurn() {
        MainActivity activity = AppProcess.launch();
        int before = events().size();
        // Four requests, each given two seconds to finish, must give exactly two show events: the
        // interstitial first, then the rewarded ad.
        for (int i = 0; i < 4; i++) {
            activity.maybeShowInterstitial();
            idle(Duration.ofSeconds(2));
        }
        List<String> shown = events().subList(before, events().size());
        // each event names the ad that showed, here the first of each list at its first try
        assertEquals(List.of(showEvent("interst", "interstitial.InterstitialAdMob"), showEvent("rewarded", "rewarded.RewardedAdMob")),
                shown);
    }

    @Test
    public void aCachedChartboostRewardedVideoShowsWithNoInterstitialCached() {
        // Set before the launch, so the ad lists are read for kz from the start.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("kz");
        MainActivity activity = AppProcess.launch();
        int before = events().size();
        for (int i = 0; i < 4; i++) {
            activity.maybeShowInterstitial();
            idle(Duration.ofSeconds(2));
        }
        // the default AdMob heads the interstitials; the rewarded video shows at its first try
        assertEquals(List.of(showEvent("interst", "interstitial.InterstitialAdMob"), showEvent("rewarded", "rewarded.RewardedChartboost")),
                events().subList(before, events().size()));
    }

    @Test
    public void storedAdsDisabledFlagsSwitchInterstitialsOff() {
        // Written before the launch so the app finds the flag when it starts; two requests, which
        // would otherwise show one ad, show none.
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
        // A controller of the test's own, which initRewardedAds returns; the one-element array
        // lets the lambda store the reward it receives.
        AdsController controller = new AdsController(activity, null).initRewardedAds(reward -> got[0] = reward);
        idle(Duration.ZERO);
        controller.showRewardedAd();
        idle(Duration.ofSeconds(1));
        // The reward handed on is an AdSourceEntry, so that type is what serves as the Reward.
        assertTrue(got[0] instanceof AdSourceEntry);
    }

    private static void runSyncJob() {
        // a run before this one cancels its request and schedules the next one from another thread,
        // so the request is taken from a set that holds one
        JobRequest[] request = new JobRequest[1];
        assertTrue(Waits.until(() -> {
            // Keeps the last request seen; the set is expected to hold just one, and that is the
            // one to run.
            for (JobRequest pending : JobManager.instance().getAllJobRequestsForTag("AdsSyncJob")) request[0] = pending;
            return request[0] != null;
        }));
        // Runs the request at once through JobProxy.Common, with a MerlinService as its context,
        // instead of waiting for the scheduler to fire it.
        new JobProxy.Common(Robolectric.setupService(com.novoda.merlin.service.MerlinService.class), new JobCat("test"), request[0].getJobId())
                .executeJobRequest(request[0], null);
    }

    @Test
    public void theSyncJobIsScheduledAtTheStoredIntervalAndFetchesTheConfig() throws Exception {
        MainActivity activity = AppProcess.launch();
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("AdsSyncJob").iterator().next();
        // Six hours is 21,600,000 ms, the interval the stored request must carry.
        assertEquals(TimeUnit.HOURS.toMillis(6), request.getIntervalMs());

        runSyncJob();
        // Polls the test server's log of served requests, each written as host:port, path and
        // status, until the config fetch has succeeded.
        assertTrue(Waits.until(() -> TestServer.start().served().contains("ads-config.example:3500 /ads/v1/config.json 200")));
        // the run and the fetch each cancel and schedule again; a schedule stands at the end
        assertTrue(Waits.until(() -> !JobManager.instance().getAllJobRequestsForTag("AdsSyncJob").isEmpty()));
    }

    @Test
    public void theSyncJobStoresAChangedConfigAndReportsAMalformedOne() throws Exception {
        MainActivity activity = AppProcess.launch();
        DBHelper ads = DBHelper.getInstance(activity);
        // The ContentServer started below serves the server directory, so this file answers
        // requests for /ads/v1/config.json.
        File config = new File(activity.getCacheDir(), "server/ads/v1/config.json");
        config.getParentFile().mkdirs();
        // The text comes from the stub the test server serves and is then edited, so the job sees
        // a config that differs from the stored one.
        String served = new String(Files.readAllBytes(Paths.get("stubs/content/ads/v1/config.json")));
        // a source this app has no class for is stored without one
        Files.write(config.toPath(), served.replace("[\"admob\", \"facebook\", \"chartboost\"]", "[\"facebook\", \"newnet\"]").getBytes());
        ContentServer server = ContentServer.start(new File(activity.getCacheDir(), "server"), 0);
        // The old http.proxyPort is saved here and put back in finally, so later tests see it
        // unchanged; meanwhile it names this server's port.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            runSyncJob();
            // Three interstitial classes, with Facebook second, show that the edited config was
            // stored.
            assertTrue(Waits.until(() -> ads.getInterstitialClasses().size() == 3));
            assertTrue(ads.getInterstitialClasses().get(1).endsWith("InterstitialFacebook"));

            int before = events().size();
            // This config has no target in setting 0, so JsonHelper.validate fails with "Invalid
            // ads config: setting 0 has no \"target\"", that message reaches the events, and the
            // stored lists stay as they were.
            Files.write(config.toPath(), "{\"default\": {}, \"setting\": [{}]}".getBytes());
            runSyncJob();
            assertTrue(Waits.until(() -> events().stream().skip(before).anyMatch(e -> e.contains("Invalid ads config"))));
            assertEquals(3, ads.getInterstitialClasses().size());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop();
        }
    }

    @Test
    public void bannerTimeIsReportedAndFlushedAsEventsEachMinute() throws Exception {
        ActivityController<MainActivity> controller = AppProcess.start();
        ReportDatabaseHelper reports = ReportDatabaseHelper.getInstance(controller.get());
        // Starting the screen begins timing its first banner, so the first report row is
        // BannerFacebook and is active.
        ReportItem item = reports.queryAll().get(0);
        assertEquals("BannerFacebook", item.getAction());
        assertEquals(ReportItem.ActiveState.ACTIVE, item.getActive());
        // This is real time, not looper time, so the item gathers more than a second.
        Thread.sleep(1100);
        controller.pause();
        assertEquals(ReportItem.ActiveState.PAUSED, reports.queryAll().get(0).getActive());

        int before = events().size();
        // The flush turns the 1100 ms into an event with value=1 and zeroes the stored sum.
        ReportScheduler.getInstance().flushReports();
        assertTrue(events().get(before).startsWith("BannerFacebook "));
        assertTrue(events().get(before).contains("value=1"));
        assertEquals(0, reports.queryAll().get(0).getSumInMillis());
    }
}
