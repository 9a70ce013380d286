// Stand-in for the Yandex Mobile Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onAdClosed();

    class SimpleInterstitialEventListener implements InterstitialEventListener {
        @Override
        public void onInterstitialLoaded() { }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) { }

        @Override
        public void onInterstitialShown() { }

        @Override
        public void onAdClosed() { }
    }
}
