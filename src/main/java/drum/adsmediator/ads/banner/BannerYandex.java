/*
 * Adapts a Yandex Mobile Ads AdView to the BannerAd contract. The event listener is an anonymous
 * SimpleAdEventListener created inside init, so events are handled only once init has run; it
 * forwards loads and failures to the stored callback with this class's name and bannerType. loadAd
 * posts a fresh AdRequest to the main thread, and onResume, onPause and onDestroy reach the view
 * while the other hooks do nothing.
 */
package drum.adsmediator.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;

import drum.adsmediator.iAds.BannerAd;
import drum.adsmediator.iAds.IAdsLoaderCallback;

public final class BannerYandex implements BannerAd {

    private com.yandex.mobile.ads.AdView adView = null;
    /**
     * The listener reads this field on each event, so setListener may be called before or after
     * init.
     */
    private IAdsLoaderCallback loaderCallback = null;

    @Override
    public void init(Context context) {
        adView = new com.yandex.mobile.ads.AdView(context);
        adView.setBlockId("YOUR_YANDEX_BLOCK_ID");
        // Block id and size are fixed here, before any request; loadAd only builds and sends the
        // request.
        adView.setAdSize(AdSize.BANNER_320x50);
        // Only the failed and loaded events reach the callback; close, open and leave events are
        // ignored.
        adView.setAdEventListener(new com.yandex.mobile.ads.AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                if (loaderCallback != null) {
                    // A failure with code 2 and description D becomes the reason Error Code = 2:
                    // D.
                    loaderCallback.onAdFailed(BannerYandex.this.getClass().getName(), bannerType, "Error Code = " + adRequestError.getCode() + ": " + adRequestError.getDescription());
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                if (loaderCallback != null) {
                    loaderCallback.onAdReady(BannerYandex.this.getClass().getName(), bannerType);
                }
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // Each call builds a new AdRequest on the main thread, so loadAd returns before the
        // request is sent.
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
