/*
 * Shows an interstitial from DBHelper's interstitial class list and falls back to other ads when
 * the current one is not ready. The overridden createAds initializes, attaches the callback to,
 * and preloads every ad, and this also happens inside the base constructor. showInterstitial
 * stores the ad it showed in shown and sets index, which decides where the next call starts.
 */
package drum.adsmediator.ads.a;

import android.app.Activity;
import android.util.Log;

import drum.adsmediator.ads.a.a.BaseControl;
import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.iAds.IAdsLoaderCallback;
import drum.adsmediator.iAds.InterstitialAd2;

import java.util.List;

public class InterstitialControl extends BaseControl<InterstitialAd2> {

    public InterstitialControl(Activity c, IAdsLoaderCallback callback) {
        super(c, callback);
    }

    protected IAdsLoaderCallback.AdsType getAdsType() {
        return InterstitialAd2.interstitialType;
    }

    public void showInterstitial(Activity a) {
        // Cleared first so that shownAdName returns null when nothing gets shown.
        shown = null;
        if (ads == null || ads.size() == 0) createAds();
        if (ads == null || ads.size() == 0) {
            // No ads even after a rebuild: the failure is reported and the call returns.
            callback.onAdFailed("- no ads -", getAdsType(), "Failed to show");
            return;
        }
        // Wraps index back to 0 after the last ad, or if it went out of range.
        if (ads.size() <= index || index < 0) index = 0;
        if (!ads.get(index).showAd()) {
            try {
                Log.d("LogShowAd", "I Failed -" + ads.get(index).getClass());
            } catch (Exception e) {

            }
            // The ad that could not show is asked to load again, and the failure is reported
            // before the fallback search.
            ads.get(index).loadAd();
            if (callback != null) {
                callback.onAdFailed(ads.get(index).getClass().getName(),
                        getAdsType(), "Failed to show");
            }
            // The search starts at index, so it tries the ad that just failed once more, then the
            // ads after it.
            for (int i = index; i < ads.size(); i++) {
                if (ads.get(i).showAd()) {
                    try {
                        Log.d("LogShowAd", "I Show after Fail -" + ads.get(i).getClass());
                    } catch (Exception e) {

                    }
                    // Returning here skips the final index++, so the next call starts at the ad
                    // that just showed.
                    index = i;
                    shown = ads.get(i);
                    return;
                } else {
                    try {
                        Log.d("LogShowAd", "I Fail after Fail -" + ads.get(i).getClass());
                    } catch (Exception e) {

                    }
                }
            }
            // Then it wraps to the start of the list. For example, with 3 ads and index 1, if ads
            // 1 and 2 fail and ad 0 shows, index becomes 0.
            for (int i=0;i<ads.size();i++){
                if(ads.get(i).showAd()){
                    index=i;
                    shown = ads.get(i);
                    return;
                }
            }
        } else {
            shown = ads.get(index);
            try {
                Log.d("LogShowAd", "I show -" + ads.get(index).getClass());
            } catch (Exception e) {
            }
        }
        // Reached when the first try showed an ad, or when every ad failed; either way the next
        // call starts one ad later.
        index++;
    }

    @Override
    protected List<String> loadAdKeys() {
        return DBHelper.getInstance(activity).getInterstitialClasses();
    }

    @Override
    protected void createAds() {
        super.createAds();
        initAds();
    }

    @Override
    protected void initAds() {
        // This locks the same Class object as BaseControl.reload and RewardedControl.initAds.
        synchronized (BaseControl.class.getClass()) {
            if (ads == null || ads.size() == 0) return;
            for (InterstitialAd2 ad : ads) {
                ad.init(activity);
                ad.setListener(callback);
                ad.loadAd();
            }
        }
    }
}
