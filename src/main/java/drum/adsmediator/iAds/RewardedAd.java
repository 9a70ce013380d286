/*
 * Contract for a rewarded ad: set up with an Activity, loaded, shown and reporting to a loader
 * callback, with onRewarded registering the listener for its Reward.
 */
package drum.adsmediator.iAds;

import android.app.Activity;

public interface RewardedAd extends AdsLifecycle {
    IAdsLoaderCallback.AdsType rewardedType = IAdsLoaderCallback.AdsType.REWARDED;

    void init(Activity activity);

    void loadAd();

    /**
     * False when no ad is ready to show.
     */
    boolean showAd();

    void setListener(IAdsLoaderCallback loaderCallback);

    void onRewarded(RewardListener rewardListener);
}
