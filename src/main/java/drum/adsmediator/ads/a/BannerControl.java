/*
 * Shows one banner at a time inside a BannerPlace and rotates through the configured banner ads. A
 * main-thread handler ticks every 60 seconds and swaps in the next ad when there are two or more
 * ads. setBanner attaches the container and shows an ad right away. Each ad gets the callback, is
 * initialized with the container's context and is loaded only when it is about to be shown.
 * onDestroy stops the timer.
 */
package drum.adsmediator.ads.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import drum.adsmediator.ads.a.a.BaseControl;
import drum.adsmediator.ads.banner.BannerPlace;
import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.iAds.BannerAd;
import drum.adsmediator.iAds.IAdsLoaderCallback;

import java.util.List;

public class BannerControl extends BaseControl<BannerAd> {
    private BannerPlace banner;
    private Handler handler;

    public BannerControl(Activity a, IAdsLoaderCallback callback) {
        super(a, callback);
        handler = new Handler(Looper.getMainLooper());
        // The first tick comes 60 s after construction, and each tick schedules the next one for
        // as long as handler is not null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a single ad the same banner stays in place and is not reloaded.
                if (ads != null && ads.size() > 1) {
                    refresh();
                }
                // onDestroy sets handler to null, so a tick that is already running does not
                // schedule another.
                if (handler != null) {
                    handler.postDelayed(this, 60000L);//60 sec
                }
            }
        }, 60000L);
    }

    public void setBanner(BannerPlace b) {
        banner = b;
        showBanner();
    }

    private void showBanner() {
        if (banner != null) {
            // Old views are removed first, so an empty container is left when no ad is available.
            banner.removeAllViews();
            View ban = nextBanner();
            if (ban != null) banner.addView(ban);
        }
    }

    public void refresh() {
        showBanner();
    }

    private View nextBanner() {
        // An empty list is rebuilt once; if it is still empty, no view is returned.
        if (ads == null || ads.size() == 0) createAds();
        if (ads == null || ads.size() == 0) return null;
        // index moves before it is used, so the first banner shown is not always the first ad. For
        // example, with 3 ads and index 0, calls show ads 1, 2, 0 and so on, and with 1 ad, index
        // goes to 1, wraps to 0, and shows ad 0.
        index++;
        if (ads.size() <= index || index < 0) index = 0;
        BannerAd ad = ads.get(index);
        ad.setListener(callback);
        // banner is not null here, because showBanner is the only caller and it checks for null
        // first.
        ad.init(banner.getContext());
        ad.loadAd();
        return ad.getView();
    }

    @Override
    protected List<String> loadAdKeys() {
        return DBHelper.getInstance(activity).getBannerClasses();
    }

    /**
     * Left empty because nextBanner initializes and loads each banner as it is shown.
     */
    @Override
    protected void initAds() {

    }

    /**
     * Ends the rotation along with the ads.
     */
    @Override
    public void onDestroy() {
        // Removes the pending tick so the rotation never fires again.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
