// Stand-in for the Merlin network-state library (not served), which is an outside service that is not rebuilt here:
// only the members this app calls. A plain service that binds to nothing.
package com.novoda.merlin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MerlinService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
