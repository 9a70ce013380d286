/*
 * Adapts an Audience Network InterstitialAd to the InterstitialAd2 contract. init creates the ad
 * with its placement id and attaches listener; loadAd posts the load to the main thread; showAd
 * shows it once the SDK reports it loaded. listener forwards loads and errors to the stored
 * callback and, when a shown ad is dismissed, calls onAdsLoaded and starts the next load, so a
 * fresh load follows each display. Only onDestroy reaches the SDK.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

public class InterstitialFacebook implements InterstitialAd2  {

    /**
     * Null until init, so loadAd and showAd do nothing before then.
     */
    InterstitialAd interstitialAd;
    private IAdsLoaderCallback loaderCallback;

    private InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (loaderCallback != null) {
                // Code 2 with message M gives the reason Failed to load: 2: M.
                loaderCallback.onAdFailed(InterstitialFacebook.this.getClass().getName(), interstitialType,"Failed to load: " + adError.getErrorCode() + ": " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (loaderCallback != null) {
                loaderCallback.onAdReady(InterstitialFacebook.this.getClass().getName(), interstitialType);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (loaderCallback != null) {
                loaderCallback.onAdsLoaded();
            }
            // loadAd posts its work, so the new load begins after this callback has returned.
            loadAd();
        }
    };

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        // Runs on the main thread, so callers can use loadAd from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        });
    }

    @Override
    public void init(Activity activity) {
        interstitialAd = new InterstitialAd(activity, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(listener);
    }

    @Override
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Returns the SDK's own show() result rather than a fixed true.
            return interstitialAd.show();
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
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
