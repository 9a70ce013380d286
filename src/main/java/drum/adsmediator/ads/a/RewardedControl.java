/*
 * Shows rewarded ads from DBHelper's rewarded class list. It uses the same fallback order as the
 * interstitial control but returns whether an ad was shown. Ads are not initialized when they are
 * created. loadRewarded posts a task to the main thread that gives each ad the activity, the load
 * callback and the reward listener, then loads it. The listener is read when that task runs, so it
 * must be set before then to reach the ads.
 */
package drum.adsmediator.ads.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import drum.adsmediator.ads.a.a.BaseControl;
import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.RewardListener;
import drum.adsmediator.iAds.RewardedAd;

import java.util.List;

public class RewardedControl extends BaseControl<RewardedAd> {

    /**
     * Passed to every ad in initAds, and only there.
     */
    private RewardListener rewardCallback;

    public RewardedControl(Activity a, IAdsLoaderCallback callback) {
        super(a, callback);
    }

    protected IAdsLoaderCallback.AdsType getAdsType() {
        return RewardedAd.rewardedType;
    }

    /**
     * Returns this for chaining, for example setRewardCallback(l).loadRewarded().
     */
    public RewardedControl setRewardCallback(RewardListener ch) {
        rewardCallback = ch;
        return this;
    }

    public RewardedControl loadRewarded() {
        initAds();
        return this;
    }

    public boolean showRewarded() {
        boolean showed = false;
        shown = null;
        // A rebuilt list here is only created and not loaded, because this class keeps the base
        // createAds, so loadRewarded is still needed.
        if (ads == null || ads.size() == 0) createAds();
        if (ads == null || ads.size() == 0) {
            callback.onAdFailed("- no ads -", getAdsType(), "Failed to show");
        } else {
            // Wraps index back to 0 after the last ad, or if it went out of range.
            if (ads.size() <= index || index < 0) index = 0;
            if (!ads.get(index).showAd()) {
                try {
                    Log.d("LogShowAd", "R failed -" + ads.get(index).getClass());
                } catch (Exception e) {

                }
                // The ad that failed is asked to load again, and the failure is reported before
                // the fallback search.
                ads.get(index).loadAd();
                if (callback != null) {
                    callback.onAdFailed(ads.get(index).getClass().getName(),
                            getAdsType(), "Failed to show");
                }
                // The ad that just failed is tried once more, then the later ads. On success index
                // stays at that ad, so the next call starts with it.
                for (int i = index; i < ads.size(); i++) {
                    if (ads.get(i).showAd()) {
                        index = i;
                        shown = ads.get(i);
                        return true;
                    }
                }
                // Wraps to the start of the list; this searches the whole list, the ad that first
                // failed included.
                for (int i=0;i<ads.size();i++){
                    if(ads.get(i).showAd()){
                        index=i;
                        shown = ads.get(i);
                        return true;
                    }
                }
                // No ad could show, so index moves past the failed ad and the method returns
                // false. For example, with 2 ads and index 1, index becomes 2 and the next call
                // wraps it to 0.
                index++;
            } else {
                try {
                    Log.d("LogShowAd", "R show -" + ads.get(index).getClass());
                } catch (Exception e) {

                }
                shown = ads.get(index);
                // After a show on the first try, the next call starts with the following ad.
                index++;
                showed = true;
            }
        }
        return showed;
    }

    @Override
    protected List<String> loadAdKeys() {
        return DBHelper.getInstance(activity).getRewardedClasses();
    }

    @Override
    protected void initAds() {
        // The lock only covers posting the task; the loop over ads runs later on the main thread,
        // with no lock held.
        synchronized (BaseControl.class.getClass()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is checked again when the task runs, since it may have been emptied
                    // or rebuilt after the task was posted.
                    if (ads == null || ads.size() == 0) return;
                    for (RewardedAd ad : ads) {
                        ad.init(activity);
                        ad.setListener(callback);
                        ad.onRewarded(rewardCallback);
                        ad.loadAd();
                    }
                }
            });
        }
    }
}
