// Stand-in for the Chartboost SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
// A cached interstitial or rewarded video is on hand for every location, each kind apart.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static boolean interstitialCached;
    private static boolean rewardedCached;

    public static void setLoggingLevel(CBLogging.Level level) { }

    public static void startWithAppId(Activity activity, String appId, String appSignature) { }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void cacheInterstitial(String location) {
        interstitialCached = true;
    }

    public static void cacheRewardedVideo(String location) {
        rewardedCached = true;
    }

    public static boolean hasInterstitial(String location) {
        return interstitialCached;
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedCached;
    }

    public static void showInterstitial(final String location) {
        interstitialCached = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didCloseInterstitial(location);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        rewardedCached = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didCompleteRewardedVideo(location, 1);
                    delegate.didCloseRewardedVideo(location);
                }
            }
        });
    }

    public static void onCreate(Activity activity) { }

    public static void onStart(Activity activity) { }

    public static void onResume(Activity activity) { }

    public static void onPause(Activity activity) { }

    public static void onStop(Activity activity) { }

    public static void onDestroy(Activity activity) { }
}
