// Stand-in for the Google Analytics SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It hands out trackers that keep and log what they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
