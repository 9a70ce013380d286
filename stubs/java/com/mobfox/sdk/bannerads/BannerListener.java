// Stand-in for the MobFox SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerError(View view, Exception e);

    void onBannerLoaded(View view);

    void onBannerClosed(View view);

    void onBannerFinished();

    void onBannerClicked(View view);

    void onNoFill(View view);
}
