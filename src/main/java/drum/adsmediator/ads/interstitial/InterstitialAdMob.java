/*
 * Adapts a Google Mobile Ads InterstitialAd to the InterstitialAd2 contract. Call order matters:
 * init creates the ad, setListener then stores the callback and attaches an AdListener on the main
 * thread, and loadAd posts a request there too; showAd displays the ad only once the SDK reports
 * it loaded. The attached listener reports loads and failures to the callback and starts a new
 * load whenever a shown ad is closed, keeping one ad pending for the next showAd. The lifecycle
 * hooks do nothing.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

public class InterstitialAdMob implements InterstitialAd2 {

    private InterstitialAd mInterstitialAd;
    /**
     * Stays null if setListener runs before init, because setListener stores it only when the ad
     * already exists.
     */
    private IAdsLoaderCallback mLoaderCallback;

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        if (mInterstitialAd != null) {
            mLoaderCallback = loaderCallback;
            // This post and the one in loadAd go onto the main looper's queue, which runs them in
            // order, so calling setListener and then loadAd attaches the listener before the
            // request is sent.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mLoaderCallback != null) {
                                mLoaderCallback.onAdReady(InterstitialAdMob.this.getClass().getName(), interstitialType);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (mLoaderCallback != null) {
                                // A failure with code 3 reaches the callback as Error Code = 3.
                                mLoaderCallback.onAdFailed(InterstitialAdMob.this.getClass().getName(), interstitialType, "Error Code = " + errorCode);
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            // The callback learns of the close only through the next load's
                            // onAdReady or onAdFailed.
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadAd() {
        // init must have run first, since the posted task uses mInterstitialAd without a null
        // check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void init(Activity activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
    }

    @Override
    public boolean showAd() {
        // Returns false and logs when init has not run or no ad has loaded yet; after a true
        // result, the close handler queues the next load.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            return false;
        }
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

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
}
