/*
 * Adapts Chartboost's static interstitial API to the InterstitialAd2 contract; apart from the
 * stored activity and callback, all state lives in the Chartboost SDK. init starts the SDK with
 * the app id and signature, asks it to cache an interstitial for the Default location and installs
 * a delegate, and showAd shows that cached ad. Each load goes back through init; the delegate
 * reports a close with onAdsLoaded before loading again, and a load failure with onAdFailed. This
 * class never calls onAdReady, so readiness is seen only through showAd's result.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

public class InterstitialChartboost implements InterstitialAd2 {

    /**
     * Read by every delegate init has installed, so a callback set at any time reaches the next
     * event.
     */
    private IAdsLoaderCallback loaderCallback = null;
    /**
     * Set by init and reused by each reload; the lifecycle methods do nothing while it is null.
     */
    private Activity activity;

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reloading restarts the Chartboost setup, which caches a new interstitial
                init(activity);
            }
        });
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        Chartboost.startWithAppId(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // Default is also the location showAd checks and shows, so the two strings have to match.
        Chartboost.cacheInterstitial("Default");
        // Each init installs a new delegate, so after reloads only the latest one receives events.
        Chartboost.setDelegate(new ChartboostDelegate(){

            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseRewardedVideo(location);
                if (loaderCallback != null) {
                    // Reports the close as onAdsLoaded, then loadAd reruns init on the main thread
                    // to cache the next interstitial.
                    loaderCallback.onAdsLoaded();
                }
                loadAd();
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                if (loaderCallback != null) {
                    // error.name() is the enum constant's name, so the reason reads Failed to
                    // load: followed by that name.
                    loaderCallback.onAdFailed(InterstitialChartboost.this.getClass().getName(), interstitialType, "Failed to load: " + error.name());
                }
            }
        });
    }

    @Override
    public boolean showAd() {
        // Returns true only when Chartboost reports a cached interstitial for the location being
        // shown, the one init caches.
        if(Chartboost.hasInterstitial("Default")) {
            Chartboost.showInterstitial("Default");
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // Lifecycle calls are forwarded only after init has stored an activity; earlier ones have
        // no effect.
        if (activity != null) {
            Chartboost.onCreate(activity);
        }
    }

    @Override
    public void onStart() {
        if (activity != null) {
            Chartboost.onStart(activity);
        }
    }

    @Override
    public void onResume() {
        if (activity != null) {
            Chartboost.onResume(activity);
        }
    }

    @Override
    public void onPause() {
        if (activity != null) {
            Chartboost.onPause(activity);
        }
    }

    @Override
    public void onStop() {
        if (activity != null) {
            Chartboost.onStop(activity);
        }
    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            Chartboost.onDestroy(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
