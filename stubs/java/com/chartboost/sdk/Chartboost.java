// Stand-in for the Chartboost SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
// A cached interstitial or rewarded video is on hand at the location it was cached for, each
// kind apart.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    private static ChartboostDelegate delegate;
    // the location cached for, null when nothing is
    private static String interstitialCached;
    private static String rewardedCached;

    public static void setLoggingLevel(CBLogging.Level level) { }

    public static void startWithAppId(Activity activity, String appId, String appSignature) { }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void cacheInterstitial(String location) {
        interstitialCached = location;
    }

    public static void cacheRewardedVideo(String location) {
        rewardedCached = location;
    }

    public static boolean hasInterstitial(String location) {
        return location.equals(interstitialCached);
    }

    public static boolean hasRewardedVideo(String location) {
        return location.equals(rewardedCached);
    }

    public static void showInterstitial(final String location) {
        interstitialCached = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didCloseInterstitial(location);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        rewardedCached = null;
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
