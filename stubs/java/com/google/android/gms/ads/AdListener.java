// Stand-in for the Google Mobile Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdLeftApplication() { }
    public void onAdClosed() { }
}
