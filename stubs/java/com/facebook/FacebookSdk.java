// Stand-in for the Facebook SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. 
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
