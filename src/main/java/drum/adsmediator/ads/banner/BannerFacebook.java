/*
 * Adapts an Audience Network banner view to the BannerAd contract. init builds the view with its
 * placement id and the BANNER_HEIGHT_50 size and attaches adListener, loadAd posts the load to the
 * main thread, and the listener forwards a load or an error to the stored IAdsLoaderCallback. Only
 * onDestroy reaches the view; pause, resume and the other hooks do nothing.
 */
package drum.adsmediator.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import drum.adsmediator.iAds.BannerAd;
import drum.adsmediator.iAds.IAdsLoaderCallback;

public final class BannerFacebook implements BannerAd {

    private com.facebook.ads.AdView adView = null;
    /**
     * Read at event time; while null, load results are dropped.
     */
    private IAdsLoaderCallback loaderCallback = null;

    private com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (loaderCallback != null) {
                // Both the numeric code and the SDK message go into the reason: code 2 with
                // message M gives Error Code = 2: M.
                loaderCallback.onAdFailed(BannerFacebook.this.getClass().getName(), bannerType, "Error Code = " + adError.getErrorCode() + ": " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (loaderCallback != null) {
                loaderCallback.onAdReady(BannerFacebook.this.getClass().getName(), bannerType);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public void init(Context context) {
        adView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The load runs later on the main thread, so loadAd may be called from any thread and
        // returns before the request starts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(adView != null){
                        adView.loadAd();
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

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Covers onDestroy arriving before init, when there is no view to release.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
