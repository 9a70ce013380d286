/*
 * Adapts a Google Mobile Ads AdView to the BannerAd contract. init creates and configures the
 * view, setListener stores the callback, and loadAd posts a request to the main thread. The SDK
 * then reports through adListener, which turns a load or a failure into onAdReady or onAdFailed on
 * the stored callback, tagged with this class's name and the bannerType constant inherited through
 * BannerAd. Host lifecycle calls onResume, onPause and onDestroy are passed to the view; the other
 * hooks do nothing.
 */
package drum.adsmediator.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import drum.adsmediator.iAds.BannerAd;
import drum.adsmediator.iAds.IAdsLoaderCallback;

public final class BannerAdMob implements BannerAd {

    /**
     * Null until init runs; before then getView returns null and loadAd sends nothing.
     */
    private AdView adView = null;
    /**
     * Read each time an event fires, so a callback set after loadAd still receives that load's
     * result; while it is null, events are dropped.
     */
    private IAdsLoaderCallback loaderCallback = null;

    /**
     * Attached once in init, so every later loadAd on this view reports through this one listener.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            if (loaderCallback != null) {
                loaderCallback.onAdReady(BannerAdMob.this.getClass().getName(), bannerType);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (loaderCallback != null) {
                // A failure with code 3 reaches the callback as the reason Error Code = 3.
                loaderCallback.onAdFailed(BannerAdMob.this.getClass().getName(), bannerType, "Error Code = " + errorCode);
            }
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClosed() {

        }
    };

    @Override
    public void init(Context context) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdListener(adListener);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // Posting to the main looper lets callers use loadAd from any thread; the request is built
        // and sent later, after loadAd has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    if(adView != null){
                        adView.loadAd(adRequest);
                    }
                } catch (Exception e){

                }
            }
        });
    }

    @Override
    public void setListener(IAdsLoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // The null check lets lifecycle calls arrive before init without effect.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
