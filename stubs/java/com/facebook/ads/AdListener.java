// Stand-in for the Facebook Audience Network SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
