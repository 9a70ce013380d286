/*
 * Adapts a MobFox InterstitialAd to the InterstitialAd2 contract. init configures the ad and also
 * starts its first load, so loadAd is needed only for later loads. listener reports loads and
 * failures to the stored callback and, on close, calls onAdsLoaded and loads again; showAd shows
 * the ad only when the SDK says it is ready. Pause, resume and permission results are passed to
 * the SDK; the other hooks do nothing.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobfox.sdk.interstitialads.InterstitialAdListener;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

public class InterstitialMobFox implements InterstitialAd2 {

    private com.mobfox.sdk.interstitialads.InterstitialAd interstitial;
    private IAdsLoaderCallback loaderCallback;
    /**
     * Kept only to gate onPause and onResume; it is set in the same init that creates
     * interstitial.
     */
    private Activity activity;

    private InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            if (loaderCallback != null) {
                loaderCallback.onAdReady(InterstitialMobFox.this.getClass().getName(), interstitialType);
            }
        }

        @Override
        public void onInterstitialFailed(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd, Exception e) {
            if (loaderCallback != null) {
                // getMessage() may be null, and concatenation then gives Failed to load: null.
                loaderCallback.onAdFailed(InterstitialMobFox.this.getClass().getName(), interstitialType,"Failed to load: " + e.getMessage());
            }
        }

        @Override
        public void onInterstitialFinished() {

        }

        @Override
        public void onInterstitialClosed(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            if (loaderCallback != null) {
                loaderCallback.onAdsLoaded();
            }
            // The reload is posted to the main thread and runs after this callback returns.
            loadAd();
        }

        @Override
        public void onInterstitialClicked(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {

        }

        @Override
        public void onInterstitialShown(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {

        }
    };

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        // Deferred to the main thread; it does nothing when init has not created the ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.load();
                }
            }
        });
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        interstitial = new com.mobfox.sdk.interstitialads.InterstitialAd(activity);
        interstitial.setListener(listener);
        interstitial.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
        // The load starts at once, so a callback set after init can miss this first result; a
        // loadAd straight after init sends a second request.
        interstitial.load();
    }

    @Override
    public boolean showAd() {
        // isReady guards show, so a false result means either no init or no finished load.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the SDK; the host has to route its
        // onRequestPermissionsResult here for that.
        if (interstitial != null) {
            interstitial.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        // Both checks pass only after init, which sets activity and interstitial together.
        if (activity != null && interstitial != null) {
            interstitial.onPause();
        }
    }

    @Override
    public void onResume() {
        if (activity != null && interstitial != null) {
            interstitial.onResume();
        }
    }

    @Override
    public void onStop() {

    }
}
