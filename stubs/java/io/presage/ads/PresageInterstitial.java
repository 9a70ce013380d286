// Stand-in for the Ogury Presage SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PresageInterstitial {
    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int code);
    }

    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Context context, String adUnitId) { }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        loaded = true;
        if (callback != null) {
            callback.onAdAvailable();
            callback.onAdLoaded();
        }
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (callback != null) callback.onAdDisplayed();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdClosed();
            }
        });
    }
}
