/*
 * Wraps the Yandex InterstitialAd behind InterstitialAd2. init creates the SDK object with its
 * block id. setListener must come after init, because it does nothing while that object is null.
 * setListener attaches an event listener that passes load success and failure to the
 * IAdsLoaderCallback and starts a new load when an ad closes. loadAd posts the request to the main
 * looper, and showAd shows synchronously only if an ad is loaded.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

public class InterstitialYandex implements InterstitialAd2 {

    private com.yandex.mobile.ads.InterstitialAd mInterstitialAd;
    private IAdsLoaderCallback mLoaderCallback;

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        // If setListener is called before init, the loader callback is not even stored, and no
        // events are reported later.
        if (mInterstitialAd != null) {
            this.mLoaderCallback = loaderCallback;
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is attached inside a main-looper post. A loadAd called
                    // afterwards posts to the same looper, so its request runs after the listener
                    // is in place.
                    mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {

                        @Override
                        public void onInterstitialLoaded() {
                            if (mLoaderCallback != null)
                                mLoaderCallback.onAdReady(InterstitialYandex.this.getClass().getName(), interstitialType);
                        }

                        @Override
                        public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                            // The SDK code and description are joined, for example code 2 with
                            // description "No fill" gives "Error Code = 2: No fill".
                            if (mLoaderCallback != null)
                                mLoaderCallback.onAdFailed(InterstitialYandex.this.getClass().getName(),
                                        interstitialType,
                                        "Error Code = " + adRequestError.getCode()+ ": "+adRequestError.getDescription());
                        }

                        @Override
                        public void onAdClosed() {
                            // Closing an ad requests the next one at once, so a later showAd can
                            // find an ad already loaded.
                            loadAd();
                        }
                    });
                }
            });

        }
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

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void loadAd() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                AdRequest request = new AdRequest.Builder().build();
                // mInterstitialAd must already exist, so init must come first. Otherwise the
                // posted task throws NullPointerException on the main thread.
                mInterstitialAd.loadAd(request);
            }
        });
    }

    @Override
    public void init(Activity context) {

        mInterstitialAd = new com.yandex.mobile.ads.InterstitialAd(context);
        mInterstitialAd.setBlockId("YOUR_YANDEX_BLOCK_ID");

    }

    @Override
    public boolean showAd() {
        boolean isAdShowed = false;

        // Returns false before init and while no ad has finished loading. The show happens on the
        // caller's thread.
        if (mInterstitialAd != null) {
            // Check the ad has been loaded before showing it.
            if (mInterstitialAd.isLoaded()==true) {
                mInterstitialAd.show();
                isAdShowed = true;
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

        }

        return isAdShowed;

    }
}
