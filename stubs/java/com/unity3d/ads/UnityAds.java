// Stand-in for the Unity Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
// A shown video plays to its end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INTERNAL_ERROR
    }

    private IUnityAdsListener listener;
    private boolean ready;

    public void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onUnityAdsReady("rewardedVideo");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onUnityAdsStart("rewardedVideo");
                listener.onUnityAdsFinish("rewardedVideo", FinishState.COMPLETED);
            }
        });
    }
}
