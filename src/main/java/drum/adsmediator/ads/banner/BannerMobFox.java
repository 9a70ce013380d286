/*
 * Adapts a MobFox Banner view to the BannerAd contract. init creates the view with 320 and 50,
 * sets its options and inventory hash and attaches mBannerListener; loadAd posts load() to the
 * main thread; the listener turns the SDK's outcome into onAdReady or onAdFailed on the stored
 * callback. onResume, onPause and permission results are forwarded to the view, while onDestroy
 * and the remaining hooks do nothing.
 */
package drum.adsmediator.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mobfox.sdk.bannerads.BannerListener;

import drum.adsmediator.iAds.BannerAd;
import drum.adsmediator.iAds.IAdsLoaderCallback;

public final class BannerMobFox implements BannerAd {

    private com.mobfox.sdk.bannerads.Banner adView = null;
    /**
     * Read when each event fires; a null value means outcomes are dropped.
     */
    private IAdsLoaderCallback loaderCallback = null;

    /**
     * onBannerError, onNoFill and onBannerLoaded reach the loader callback; a no fill is a failure.
     * The other events are ignored.
     */
    private BannerListener mBannerListener = new BannerListener() {

        @Override
        public void onBannerError(View view, Exception e) {
            if (loaderCallback != null) {
                // getMessage() may return null, and string concatenation then gives the reason
                // Error Code = null.
                loaderCallback.onAdFailed(BannerMobFox.this.getClass().getName(), bannerType, "Error Code = " + e.getMessage());
            }
        }

        @Override
        public void onBannerLoaded(View view) {
            if (loaderCallback != null) {
                loaderCallback.onAdReady(BannerMobFox.this.getClass().getName(), bannerType);
            }
        }

        @Override
        public void onBannerClosed(View view) {

        }

        @Override
        public void onBannerFinished() {

        }

        @Override
        public void onBannerClicked(View view) {

        }

        @Override
        public void onNoFill(View view) {
            if (loaderCallback != null) {
                loaderCallback.onAdFailed(BannerMobFox.this.getClass().getName(), bannerType, "No fill");
            }
        }
    };

    @Override
    public void init(Context context) {
        adView = new com.mobfox.sdk.bannerads.Banner(context, 320, 50);
        adView.setSmart(true);
        adView.setLoc(true);
        adView.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
        // The listener is attached in init, before any load can be posted, so the first load's
        // outcome is already observed.
        adView.setListener(mBannerListener);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // Deferred to the main thread, so loadAd returns before load() runs and can be called from
        // any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(adView != null){
                        adView.load();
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
        if (adView != null) {
            adView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Forwards the outcome of runtime permission requests to the banner; the host has to route its
     * own onRequestPermissionsResult here for the SDK to see it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (adView != null) {
            adView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
