package drum.adsmediator.iAds;

import android.app.Activity;

public interface InterstitialAd2 extends AdsLifecycle {
    IAdsLoaderCallback.AdsType interstitialType = IAdsLoaderCallback.AdsType.INTERSTITIAL;

    void init(Activity activity);

    void loadAd();

    /**
     * False when no ad is ready to show.
     */
    boolean showAd();

    void setListener(IAdsLoaderCallback loaderCallback);
}
