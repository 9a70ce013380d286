// Stand-in for the Crashlytics and Fabric crash reporting SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. Logged messages and exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    public static void log(String message) {
        Log.w("Crashlytics", message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
