// Stand-in for the MobFox SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
    void onInterstitialLoaded(InterstitialAd interstitialAd);

    void onInterstitialFailed(InterstitialAd interstitialAd, Exception e);

    void onInterstitialFinished();

    void onInterstitialClosed(InterstitialAd interstitialAd);

    void onInterstitialClicked(InterstitialAd interstitialAd);

    void onInterstitialShown(InterstitialAd interstitialAd);
}
