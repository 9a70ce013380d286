/*
 * Contract for a banner: it is set up with a plain Context rather than an Activity, and getView
 * supplies the view to place.
 */
package drum.adsmediator.iAds;

import android.content.Context;
import android.view.View;

public interface BannerAd extends AdsLifecycle {
    IAdsLoaderCallback.AdsType bannerType = IAdsLoaderCallback.AdsType.BANNER;

    void init(Context context);

    View getView();

    void loadAd();

    void setListener(IAdsLoaderCallback loaderCallback);
}
