/*
 * Adapts the singleton Google Mobile Ads rewarded video to the RewardedAd interface. init stores
 * the activity and fetches the SDK instance. setListener and loadAd both use that instance, so
 * init must come first. The installed listener reports load success and failure, turns each reward
 * into an AdSourceEntry for the RewardListener set by onRewarded, and reloads after a close. The
 * pause, resume and destroy lifecycle calls are passed to the SDK once init has run.
 */
package drum.adsmediator.ads.rewarded;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.RewardListener;
import drum.adsmediator.iAds.RewardedAd;
import drum.adsmediator.model.AdSourceEntry;

public class RewardedAdMob implements RewardedAd {
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Kept only so that the lifecycle calls can hand the activity to the SDK.
     */
    private Activity activity;
    /**
     * Read when the reward event arrives, so onRewarded may be called before or after setListener.
     * When it is null, rewards are dropped.
     */
    private RewardListener rewardCallback;

    @Override
    public void setListener(final IAdsLoaderCallback loaderCallback) {
        // The listener captures the parameter rather than a field, so calling setListener again
        // replaces the whole listener.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (loaderCallback != null) loaderCallback.onAdReady(RewardedAdMob.this.getClass().getName(), IAdsLoaderCallback.AdsType.REWARDED);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The close is reported first, and then the next video is requested so one is
                // ready for the following showAd.
                if (loaderCallback != null) loaderCallback.onAdsLoaded();
                loadAd();
            }

            @Override
            public void onRewarded(final RewardItem rewardItem) {
                // Type and amount come straight from the SDK, so type "coins" with amount 10
                // becomes AdSourceEntry("coins", 10).
                AdSourceEntry source = new AdSourceEntry(rewardItem.getType(), rewardItem.getAmount());
                if( rewardCallback !=null) rewardCallback.handle(source);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Only the integer error code is passed on, for example "Error Code = 3".
                if (loaderCallback != null) loaderCallback.onAdFailed(RewardedAdMob.this.getClass().getName(), IAdsLoaderCallback.AdsType.REWARDED,"Error Code = "+i);

            }
        });
    }

    @Override
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", adRequest);
    }

    //init MobileAds

    @Override
    public void init(Activity context) {
        this.activity = context;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
    }

    @Override
    public boolean showAd() {
         boolean isAdShowed= false;
        // Requires init, because mRewardedVideoAd is dereferenced without a null check. It returns
        // false while no video is loaded.
        if (mRewardedVideoAd.isLoaded()) {
            isAdShowed=true;
            mRewardedVideoAd.show();
        } else {
            Log.d("TAG", "The mRewardedVideoAd wasn't loaded yet.");
        }
        return isAdShowed;

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // The double guard makes lifecycle calls made before init into no-ops.
        if (mRewardedVideoAd != null && activity!=null) {
            mRewardedVideoAd.resume(activity);
        }
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null && activity!=null) {
            mRewardedVideoAd.pause(activity);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null && activity!=null) {
            mRewardedVideoAd.destroy(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRewarded(RewardListener rewardListener) {
        rewardCallback=rewardListener;
    }
}
