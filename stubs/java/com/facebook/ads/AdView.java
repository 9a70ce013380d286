// Stand-in for the Facebook Audience Network SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills, and fails to load
// with a network error while the device is offline.
// A banner shows as a plain labelled box.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import standins.DeviceState;

public class AdView extends TextView implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Facebook banner");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (DeviceState.offline(getContext())) listener.onError(AdView.this, new AdError(1000, "Network Error"));
                else listener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() { }
}
