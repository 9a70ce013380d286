// Stand-in for the Yandex Mobile Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdClosed();

    void onAdFailedToLoad(AdRequestError error);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();

    class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdClosed() { }

        @Override
        public void onAdFailedToLoad(AdRequestError error) { }

        @Override
        public void onAdLeftApplication() { }

        @Override
        public void onAdLoaded() { }

        @Override
        public void onAdOpened() { }
    }
}
