// Stand-in for the Firebase messaging service, which is an outside service that is not rebuilt here:
// only the members this app calls. A plain service that binds to nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
