// Stand-in for the Google Analytics SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It keeps and logs every hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) { }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) kept.put("&cd", screenName);
        hits.add(kept);
        Log.i("Tracker", kept.toString());
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
