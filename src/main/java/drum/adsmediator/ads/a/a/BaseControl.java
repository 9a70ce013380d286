/*
 * Shared base for the banner, interstitial and rewarded controls. It holds the activity, the load
 * callback, the list of ads and a rotation index, and passes each lifecycle call to every ad in
 * list order. The constructor fills the list through createAds, which turns each key from the
 * subclass's loadAdKeys into an ad through AdFactory. Subclasses choose when ads are initialized
 * and loaded, in initAds. reload empties and rebuilds the list, then posts initAds to the main
 * thread.
 */
package drum.adsmediator.ads.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import drum.adsmediator.ads.banner.BannerAdMob;
import drum.adsmediator.ads.interstitial.InterstitialAdMob;
import drum.adsmediator.ads.rewarded.RewardedAdMob;
import drum.adsmediator.helper.AdFactory;
import drum.adsmediator.iAds.AdsLifecycle;
import drum.adsmediator.iAds.IAdsLoaderCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseControl<T extends AdsLifecycle> implements AdsLifecycle {
    protected Activity activity;
    protected IAdsLoaderCallback callback;
    protected List<T> ads = new ArrayList<>();
    /**
     * Position in ads of the ad to try next; the subclasses wrap it to 0 when it goes out of
     * range.
     */
    protected int index = 0;
    /**
     * The ad that the last show call showed, null when none did.
     */
    protected T shown;

    /**
     * createAds runs before the subclass's own fields are set, so loadAdKeys and any createAds
     * override run without them. For example, BannerControl's handler is still null at that point.
     */
    public BaseControl(Activity a, IAdsLoaderCallback callback) {
        this.callback = callback;
        activity = a;
        createAds();
    }

    protected abstract List<String> loadAdKeys();

    protected abstract void initAds();

    /**
     * Initializes the SDK if the ad is an AdMob ad.
     */
    private void initAdSdk(T ad) {
        // MobileAds.initialize runs once for each AdMob ad created, so a list with several AdMob
        // ads calls it several times.
        if (ad instanceof BannerAdMob || ad instanceof InterstitialAdMob || ad instanceof RewardedAdMob) {
            String appUnitId="ca-app-pub-0000000000000000~0000000000";
            MobileAds.initialize(activity, appUnitId);
        }
    }

    protected void createAds() {
        // index is reset here, but ads is only appended to; reload clears it first, and the
        // subclasses call this only when it is empty.
        index = 0;
        if (activity == null) {
            Log.e("BaseControl", "context == null");
        } else {
            for (String key : loadAdKeys()) {
                try {
                    // The cast is unchecked, so a key whose class is not a T passes here and fails
                    // only where the ad is later used as a T.
                    T ad = (T) AdFactory.create(key);
                    // A null from AdFactory is skipped quietly.
                    if (ad != null) {
                        initAdSdk(ad);
                        ads.add(ad);
                    }
                } catch (Exception e) {
                    // A key that throws is logged and skipped, and the remaining keys are still
                    // processed.
                    e.printStackTrace();
                    Log.e("BaseControl", "incorrect name: " + key);
                }
            }
        }
    }

    public void reload() {
        // BaseControl.class.getClass() is the Class object for Class itself, so this one lock is
        // shared by every control and every subclass that locks on it.
        synchronized (BaseControl.class.getClass()) {
            if (ads == null) ads = new ArrayList<>();
            ads.clear();
            createAds();
            // initAds is posted to the main thread, so it runs after the lock is released and
            // after reload returns.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    initAds();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onCreate();
            }
        }
    }

    @Override
    public void onStart() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (ads != null) {
            for (T ad : ads) {
                ad.onDestroy();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ads != null) {
            for (T ad : ads) {
                ad.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public String shownAdName() {
        // Returns the class name of the ad shown by the last show call, or null.
        return shown == null ? null : shown.getClass().getName();
    }

    public String currentAdName(){
        String s=null;
        try{
            // If ads is empty or index has moved past its end, the exception is swallowed and null
            // is returned. For example, with 2 ads and index 2, the result is null.
            s=ads.get(index).getClass().getName();
        }catch (Exception e){

        }
        return s;
    }
}
