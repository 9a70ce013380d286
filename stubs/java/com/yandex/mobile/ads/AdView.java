// Stand-in for the Yandex Mobile Ads SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills, and fails to load
// with a network error while the device is offline.
// A banner shows as a plain labelled box.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import standins.DeviceState;

public class AdView extends TextView {
    private AdEventListener listener;

    public AdView(Context context) {
        super(context);
        setText("Yandex banner");
    }

    public void setBlockId(String blockId) { }

    public void setAdSize(AdSize size) { }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (DeviceState.offline(getContext())) listener.onAdFailedToLoad(new AdRequestError(2, "Network error"));
                else listener.onAdLoaded();
            }
        });
    }

    public void resume() { }

    public void pause() { }

    public void destroy() { }
}
