// Stand-in for the Google Play services sign-in and Play Games SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. 
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
    }
}
