/*
 * Wraps a Presage interstitial behind the InterstitialAd2 interface, and does all SDK work through
 * posts to the main looper. init stores the activity, then starts the SDK and builds a fresh ad
 * unit that loads right away. loadAd runs init again on the stored activity, so init must have
 * been called once before. The anonymous callback turns SDK events into IAdsLoaderCallback calls.
 * showAd shows a ready ad and at once starts loading the next one.
 */
package drum.adsmediator.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

import io.presage.Presage;
import io.presage.ads.PresageInterstitial;

public class InterstitialOgury implements InterstitialAd2 {

    /**
     * Set by init and read by every later reload. It stays null until init has run, so loadAd
     * before init would fail once its posted task runs.
     */
    private Activity activity;
    PresageInterstitial adUnit;
    private IAdsLoaderCallback loaderCallback;
    private boolean showAds = false;

    /**
     * SDK callbacks. showAds is set when an ad loads, which is reported as ready, and cleared on
     * no-ad or error.
     */
    private PresageInterstitial.PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitial.PresageInterstitialCallback () {
        @Override
        public void onAdAvailable() {
            Log.i("PRESAGE", "ad available");

        }

        @Override
        public void onAdNotAvailable() {
            Log.i("PRESAGE", "no ad available");
            showAds = false;
        }

        @Override
        public void onAdLoaded() {
            Log.i("PRESAGE", "an ad in loaded, ready to be shown");
            showAds = true;
            if (loaderCallback != null)
                loaderCallback.onAdReady(InterstitialOgury.this.getClass().getName(), interstitialType);
        }

        @Override
        public void onAdDisplayed() {
            Log.i("PRESAGE", "ad displayed");
        }

        @Override
        public void onAdClosed() {
            Log.i("PRESAGE", "ad closed");
            // A closed ad is reported through onAdsLoaded. No reload happens here, because showAd
            // has already started one.
            if (loaderCallback != null) loaderCallback.onAdsLoaded();
        }

        @Override
        public void onAdError(int code) {
            Log.i("PRESAGE", String.format("error with code %d", code));
            showAds = false;
            // The numeric code only reaches the message text: code 3 becomes "Failed to load: 3".
            if (loaderCallback != null)
                loaderCallback.onAdFailed(InterstitialOgury.this.getClass().getName(),
                        interstitialType,
                        "Failed to load: " + code);
        }
    };

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void loadAd() {
        // The outer post calls init, and init posts again. The SDK setup therefore runs two
        // main-loop turns after this call, not right away.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                init(activity);
            }
        });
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
    public void init(Activity context) {
        this.activity = context;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // The SDK gets its context and is started before the ad unit is created. Each run
                // replaces adUnit with a new instance and attaches the shared callback before
                // load.
                Presage.getInstance().setContext(activity.getBaseContext());
                Presage.getInstance().start();
                adUnit = new PresageInterstitial(activity.getBaseContext(), "YOUR_OGURY_AD_UNIT_ID");
                adUnit.setPresageInterstitialCallback(presageInterstitialCallback);
                adUnit.load();
            }
        });
    }

    @Override
    public boolean showAd() {
        // Returns true once the show is queued, not when the ad is actually on screen. Before
        // init, or while nothing is loaded, it returns false.
        if (adUnit != null && adUnit.canShow()) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    adUnit.show();
                    // The reload is queued right after show, so the next ad is requested while the
                    // current one is still being displayed.
                    loadAd();
                }
            });
            return true;

        }
        return false;
    }
}
