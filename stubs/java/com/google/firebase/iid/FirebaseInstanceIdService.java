// Stand-in for the Firebase instance id service, which is an outside service that is not rebuilt here:
// only the members this app calls. A plain service that binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
