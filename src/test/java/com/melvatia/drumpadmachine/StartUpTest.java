/*
 * Checks that launching the app brings up its own application class and initialises crash
 * reporting, the Facebook SDK and the push configuration. It also checks that both push services
 * are declared in the manifest.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.batch.android.Batch;
import com.facebook.FacebookSdk;
import com.melvatia.drumpadmachine.fcm.FBInstanceIdService;
import com.melvatia.drumpadmachine.fcm.FBMessagingService;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void theApplicationSetsUpItsServicesAndDeclaresThePushServices() throws Exception {
        MainActivity activity = AppProcess.launch();
        assertTrue(activity.getApplication() instanceof DrumPadMachineApplication);
        assertTrue(Fabric.isInitialized());
        assertTrue(FacebookSdk.isInitialized());
        // A config is returned only after the app has passed one to Batch.setConfig, so a non-null
        // value shows that push set-up ran.
        assertNotNull(Batch.getConfig());
        // getServiceInfo throws NameNotFoundException for a component the manifest does not
        // declare, which fails the test; comparing the name checks that the entry resolves to that
        // class.
        for (Class<?> service : new Class<?>[]{FBInstanceIdService.class, FBMessagingService.class}) {
            assertEquals(service.getName(),
                    activity.getPackageManager().getServiceInfo(new ComponentName(activity, service), 0).name);
        }
    }
}
