// Stand-in for the Crashlytics and Fabric crash reporting SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> kits;

    public static void with(Context context, Kit... started) {
        kits = Arrays.asList(started);
        Log.i("Fabric", "started with " + kits.size() + " kit(s)");
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
