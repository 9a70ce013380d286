// Stand-in for the Facebook SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. Activation goes to the log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activated " + application.getPackageName());
    }
}
