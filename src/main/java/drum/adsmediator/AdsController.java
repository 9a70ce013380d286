/*
 * Owns the rewarded, interstitial and banner ad controls for one activity and routes load results,
 * show requests and lifecycle events to them. The constructor starts a connectivity monitor,
 * registers a database validation callback that reloads every control already created, schedules a
 * job and creates a time reporter. The controls themselves are created later through the init and
 * register methods. All three share one loader callback, which reports banner loads, retries
 * failed banners and forwards failure messages to the pair listener. Show calls pass the shown
 * ad's name to the optional event listener.
 */
package drum.adsmediator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.novoda.merlin.Merlin;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;
import com.novoda.merlin.service.MerlinService;

import drum.adsmediator.a.JobScheduler;
import drum.adsmediator.ads.a.BannerControl;
import drum.adsmediator.ads.a.InterstitialControl;
import drum.adsmediator.ads.a.RewardedControl;
import drum.adsmediator.ads.banner.BannerPlace;
import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.helper.AdsUtils;
import drum.adsmediator.helper.JsonHelper;
import drum.adsmediator.iAds.AdsLifecycle;
import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.PairCallback;
import drum.adsmediator.iAds.PairListener;
import drum.adsmediator.iAds.RewardListener;
import drum.timereport.TimeReporter;
import drum.timereport.dao.model.ReportKey;

import java.util.Date;

/**
 * Coordinates banner, rewarded and interstitial ads.
 */
public final class AdsController implements AdsLifecycle {
    /**
     * The three controls stay null until initRewardedAds, initInterstitialAds or registerBanner
     * creates them, so every forwarding method checks each one for null.
     */
    private RewardedControl rewardedAds;
    private InterstitialControl interstitialAds;
    private BannerControl bannerAds;
    private PairListener adsListener;
    private Activity activity;
    /**
     * Static, so the constructor's this.instance assignment sets it for the whole class.
     */
    private static AdsController instance;
    private TimeReporter timeReporter;

    private Merlin merlinClient;
    /**
     * Starts true, so the first toggleAd shows an interstitial and later calls alternate.
     */
    private boolean showInterstitialNext = true;
    /**
     * Epoch milliseconds of the last interstitial shown; starting at 0 lets the first request
     * through the throttle.
     */
    private long lastShowTime = 0;
    /**
     * The controls created by this controller share this single callback, so it tells ad kinds
     * apart only by the type argument.
     */
    private IAdsLoaderCallback adsLoaderCallback = new IAdsLoaderCallback() {
        @Override
        public void onAdsLoaded() {

        }

        @Override
        public void onAdReady(String adName, AdsType type) {
            Log.d("AdsControl", type + ", " + adName + " loaded successfully!");
            if (type ==AdsType.BANNER && timeReporter != null) {
                ReportKey key = new ReportKey();
                // The split uses a regex-escaped literal dot and keeps the last segment, e.g.
                // "com.net.MyBanner" gives the action "MyBanner"; a name without dots is used
                // whole.
                String[] ss = adName.split("\\.");
                key.setAction(ss[ss.length - 1]);
                key.setActive(false);
                key.setType(AdsType.BANNER.name());
                timeReporter.report(key);
            }
        }

        @Override
        public void onAdFailed(String adName, AdsType type, String error) {
            // Rewarded and interstitial failures skip the retry and only fall through to the
            // logging and listener report below.
            switch (type) {
                case REWARDED:
                case INTERSTITIAL:break;
                case BANNER:
                    // retry the banner after a delay
                    if (bannerAds != null)
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bannerAds.refresh();
                            }
                        }, 15000);
                    break;
                default:
                    Log.e("AdsControl", "incorrect ads type: " + type);
            }
            // With type BANNER, name "x" and a null error this yields "Failed to load banner(x) ",
            // with a trailing space.
            String message = "Failed to load " + type.toString().toLowerCase() + "(" + adName + ") " + (error == null ? "" : error);
            Log.e("AdsControl", message);
            // Banner failures are reported here as well, even while a retry is pending.
            if (adsListener != null) {
                adsListener.onPair(message, AdsUtils.getInfo(activity));
            }
        }
    };
    private PairCallback listener;

    public AdsController(final Activity activity, final PairListener adsListener) {
        // The static instance points at the most recently constructed controller until it is
        // destroyed.
        this.instance = this;
        this.activity = activity;
        this.adsListener = adsListener;
        // Connectivity monitoring starts before anything else, using the activity as the context.
        startMerlin(activity);
        DBHelper.getInstance(activity).setListener(new JsonHelper.ValidationCallback() {
            @Override
            public void onError(String message) {
                if (adsListener != null)
                    adsListener.onPair(message, AdsUtils.getInfo(activity));
            }

            @Override
            public void onSuccess() {
                // Reloads only the controls created so far; one registered later is not touched by
                // this call.
                loadAllAds();
            }
        });
        // The job is given the application context rather than the activity.
        JobScheduler.getInstance().runJob(activity.getApplicationContext());
        // Created last, so a load reported before this point skips the banner report through its
        // null check.
        timeReporter = new TimeReporter(activity, null);
    }


    /**
     * Only the first call creates and loads the control; later calls ignore their listener.
     */
    public AdsController initRewardedAds(RewardListener listener) {
        if (rewardedAds == null) {
            rewardedAds = new RewardedControl(activity, adsLoaderCallback)
                    .setRewardCallback(listener).loadRewarded();
        }
        return this;
    }
    public AdsController initInterstitialAds() {
        if (interstitialAds == null) {
            // Unlike the rewarded control, no load call is made here.
            interstitialAds = new InterstitialControl(activity, adsLoaderCallback);
        }
        return this;
    }

    public AdsController setEventListener(PairCallback l) {
        this.listener = l;
        return this;
    }

    /**
     * A null place is logged and leaves any existing banner control as it is. A non-null place
     * replaces the current control, which is destroyed.
     */
    public AdsController registerBanner(BannerPlace bannerPlace) {
        if (bannerPlace == null) {
            Log.e("AdsControl", "registerBanner: bannerPlace = null");
        } else {
            if (bannerAds != null) bannerAds.onDestroy();
            bannerAds = new BannerControl(activity, adsLoaderCallback);
            bannerAds.setBanner(bannerPlace);
        }
        return this;
    }

    /**
     * Requires initRewardedAds to have run first, because rewardedAds is used without a null
     * check.
     */
    public void showRewardedAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardedAds.showRewarded();
                // Called after showRewarded returns, so it passes whatever name the control then
                // reports as shown.
                notifyListener("rewarded", rewardedAds.shownAdName());
            }
        });
    }

    private void notifyListener(String eventName, String params) {
        // TextUtils.isEmpty is true for null as well as "", so events without an ad name are
        // dropped.
        if (listener != null && !TextUtils.isEmpty(params))
            listener.onPairEvent(eventName, params);
    }

    /**
     * Requires initInterstitialAds first. Example: a show ending at t=10000 blocks calls until
     * after t=11500, so a call at t=11000 is ignored and one at t=11600 proceeds.
     */
    public void showInterstitial(Activity activity) {
        // ignore repeated requests within 1.5 seconds
        if ((new Date().getTime() - lastShowTime) > 1500) {
            interstitialAds.showInterstitial(activity);
            // The window starts after the control's showInterstitial returns, so it is measured
            // from the end of that call.
            lastShowTime = new Date().getTime();
            notifyListener("interst", interstitialAds.shownAdName());
        }
    }

    private void startMerlin(Context context) {
        // The Merlin service is started explicitly before the client is built from the same
        // context.
        context.startService(new Intent(context, MerlinService.class));

        merlinClient = new Merlin.Builder()
                .withConnectableCallbacks()
                .withDisconnectableCallbacks()
                .build(context);

        // Both registered callbacks are empty, so connectivity changes trigger nothing here.
        merlinClient.registerConnectable(new Connectable() {

        });
        merlinClient.registerDisconnectable(new Disconnectable() {

        });
    }

    private void loadAllAds() {
        if (bannerAds != null)
            bannerAds.reload();
        if (rewardedAds != null)
            rewardedAds.reload();
        if (interstitialAds != null)
            interstitialAds.reload();
    }

    /**
     * Posted to the main thread; the flag flips even when the interstitial is throttled, and the
     * rewarded branch posts again, so that ad shows on a later main-loop pass.
     */
    public void toggleAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (showInterstitialNext) {
                    showInterstitial(activity);
                } else {
                    showRewardedAd();
                }
                showInterstitialNext = !showInterstitialNext;
            }
        });
    }

    /**
     * Each lifecycle method forwards in the same order, banner then rewarded then interstitial,
     * skipping controls not yet created.
     */
    @Override
    public void onCreate() {
        if (bannerAds != null)
            bannerAds.onCreate();
        if (rewardedAds != null)
            rewardedAds.onCreate();
        if (interstitialAds != null)
            interstitialAds.onCreate();
    }

    @Override
    public void onStart() {
        if (bannerAds != null)
            bannerAds.onStart();
        if (rewardedAds != null)
            rewardedAds.onStart();
        if (interstitialAds != null)
            interstitialAds.onStart();
    }

    @Override
    public void onResume() {
        if (bannerAds != null)
            bannerAds.onResume();
        if (rewardedAds != null)
            rewardedAds.onResume();
        if (interstitialAds != null)
            interstitialAds.onResume();
    }

    @Override
    public void onPause() {
        if (bannerAds != null)
            bannerAds.onPause();
        if (rewardedAds != null)
            rewardedAds.onPause();
        if (interstitialAds != null)
            interstitialAds.onPause();
        // Only pause stops the time reporter; no resume path shown restarts it.
        if (timeReporter != null)
            timeReporter.stop();
    }

    @Override
    public void onStop() {
        if (bannerAds != null)
            bannerAds.onStop();
        if (rewardedAds != null)
            rewardedAds.onStop();
        if (interstitialAds != null)
            interstitialAds.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference unconditionally, even if a newer controller had replaced it.
        instance = null;
        if (bannerAds != null)
            bannerAds.onDestroy();
        if (rewardedAds != null)
            rewardedAds.onDestroy();
        if (interstitialAds != null)
            interstitialAds.onDestroy();
    }

    /**
     * Of the three controls, only the interstitial one receives permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (interstitialAds != null)
            interstitialAds.onRequestPermissionsResult(requestCode, permissions, grantResults );
    }
}
