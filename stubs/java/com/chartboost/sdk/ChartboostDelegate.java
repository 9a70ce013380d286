// Stand-in for the Chartboost SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didCloseInterstitial(String location) { }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) { }

    public void didCloseRewardedVideo(String location) { }

    public void didCompleteRewardedVideo(String location, int reward) { }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) { }
}
