package drum.adsmediator.iAds;

/**
 * What the ads report back to their control: a closed ad, a loaded ad and a failure.
 */
public interface IAdsLoaderCallback {
    enum AdsType {
        BANNER, INTERSTITIAL, REWARDED
    }

    void onAdsLoaded();

    void onAdReady(String adName, AdsType type);

    void onAdFailed(String adName, AdsType type, String error);
}
