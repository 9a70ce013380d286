/*
 * Drives the static Chartboost SDK as a RewardedAd, using the single location "Default". init
 * stores the activity, starts the SDK, caches a rewarded video and installs a delegate. That
 * delegate reports rewards, closes and load failures. loadAd runs init again on the stored
 * activity, so each reload restarts the SDK and replaces the delegate. No ready event is sent, so
 * callers learn availability from showAd's return value. The lifecycle calls go to Chartboost only
 * after init has set the activity.
 */
package drum.adsmediator.ads.rewarded;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.RewardListener;
import drum.adsmediator.iAds.RewardedAd;
import drum.adsmediator.model.AdSourceEntry;

public class RewardedChartboost implements RewardedAd {

    private Activity activity;
    /**
     * Read inside the delegate when each event fires, so setListener may come before or after
     * init.
     */
    private IAdsLoaderCallback loaderCallback;
    private RewardListener rewardCallback;

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        // Requires a prior init, because it reuses the stored activity. Every call repeats the SDK
        // start, the caching and the delegate setup.
        init(activity);
    }

    @Override
    public void onCreate() {
        if (activity != null) Chartboost.onCreate(activity);
    }

    @Override
    public void onStart() {
        if (activity != null) Chartboost.onStart(activity);
    }

    @Override
    public void onResume() {
        if (activity != null) Chartboost.onResume(activity);
    }

    @Override
    public void onPause() {
        if (activity != null) Chartboost.onPause(activity);
    }

    @Override
    public void onStop() {
        if (activity != null) Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy() {
        if (activity != null) Chartboost.onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void init(Activity context) {

        this.activity = context;
        Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        Chartboost.startWithAppId(context, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // The location must match the one used by hasRewardedVideo and showRewardedVideo, or
        // showAd never finds the cached video.
        Chartboost.cacheRewardedVideo("Default");

        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                if (loaderCallback != null) loaderCallback.onAdsLoaded();
                // The close is reported first, and then loadAd re-runs init so a new video is
                // cached.
                loadAd();

            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                if (rewardCallback != null) {
                    // The reward type is always "reward" and the amount is the SDK value, so 5
                    // becomes AdSourceEntry("reward", 5).
                    AdSourceEntry source = new AdSourceEntry("reward", reward);
                    rewardCallback.handle(source);
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                if (loaderCallback != null)
                    loaderCallback.onAdFailed(RewardedChartboost.this.getClass().getName(),
                            rewardedType,
                            "Failed to load: " + error.name());
            }
        });
    }


    @Override
    public boolean showAd() {
        boolean isAdShowed = false;
        // Returns false until the SDK has a cached video for "Default".
        if (Chartboost.hasRewardedVideo("Default")) {
            isAdShowed = true;
            Chartboost.showRewardedVideo("Default");
        }

        return isAdShowed;

    }

    @Override
    public void onRewarded(RewardListener rewardListener) {
        rewardCallback = rewardListener;

    }
}
