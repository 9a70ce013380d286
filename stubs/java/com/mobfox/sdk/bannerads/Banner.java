// Stand-in for the MobFox SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills, and fails to load
// with a network error while the device is offline.
// A banner shows as a plain labelled box.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import standins.DeviceState;

public class Banner extends TextView {
    private BannerListener listener;

    public Banner(Context context, int width, int height) {
        super(context);
        setText("MobFox banner");
    }

    public void setSmart(boolean smart) { }

    public void setLoc(boolean loc) { }

    public void setInventoryHash(String hash) { }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (DeviceState.offline(getContext())) listener.onBannerError(Banner.this, new Exception("no network"));
                else listener.onBannerLoaded(Banner.this);
            }
        });
    }

    public void onResume() { }

    public void onPause() { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
