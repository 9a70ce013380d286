/*
 * Wraps UnityAds as a RewardedAd. init stores the activity and initializes the SDK with a listener
 * that reports ready events and errors to the IAdsLoaderCallback and rewards to the
 * RewardListener. loadAd and every finished ad call init again, which is how new ads are
 * requested. showAd shows an ad only when the SDK reports ready.
 */
package drum.adsmediator.ads.rewarded;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import drum.adsmediator.AdsConstants;
import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.RewardListener;
import drum.adsmediator.iAds.RewardedAd;
import drum.adsmediator.model.AdSourceEntry;

public class RewardedUnity implements RewardedAd {
    /**
     * Created when the class is constructed, so isReady can be called even before init.
     */
    private UnityAds mUnityAds = new UnityAds();
    private IAdsLoaderCallback loaderCallback;
    private RewardListener rewardCallback;
    private Activity context;

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        // Reinitializes with the activity stored by init, so init must have been called once
        // first.
        init(context);
    }

    @Override
    public void init(Activity context) {
        this.context = context;
        mUnityAds.initialize(context, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                // A ready report is sent for every onUnityAdsReady event the SDK raises.
                if (loaderCallback != null) loaderCallback.onAdReady(RewardedUnity.this.getClass().getName().toString(), rewardedType);
            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // A reward is sent only for COMPLETED. Any other finish state gives no reward but
                // still leads to a reinitialization.
                if (finishState == UnityAds.FinishState.COMPLETED) if (rewardCallback != null) {
                    AdSourceEntry source = new AdSourceEntry("reward", AdsConstants.retryLimit);
                    rewardCallback.handle(source);
                }
                //reloadAll
                init(context);
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // Only the SDK message text is forwarded. The error enum is not included.
                if (loaderCallback != null)
                    if (loaderCallback != null)
                        loaderCallback.onAdFailed(RewardedUnity.this.getClass().getName(),
                                rewardedType,
                                "Failed to load: " + s);
            }
        });
    }

    @Override
    public boolean showAd() {
        boolean isAdShowed = false;
        // The ad is shown on the activity stored by init. Before any ready state it returns false.
        if (mUnityAds.isReady()) {
            isAdShowed = true;
            mUnityAds.show(context);


        }
        return isAdShowed;
    }

    @Override
    public void onRewarded(RewardListener rewardListener) {
        rewardCallback = rewardListener;
    }
}
