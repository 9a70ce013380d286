// Stand-in for the Google Mobile Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
// A shown video plays to its end, rewards one coin and closes.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener == null) return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) { }

    public void pause(Context context) { }

    public void destroy(Context context) { }
}
