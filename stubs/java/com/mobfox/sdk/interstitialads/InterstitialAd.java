// Stand-in for the MobFox SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) { }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String hash) { }

    public void load() {
        ready = true;
        if (listener != null) listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        if (listener != null) listener.onInterstitialShown(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialClosed(InterstitialAd.this);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public void onPause() { }

    public void onResume() { }
}
