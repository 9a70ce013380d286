package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class RecordTest {

    /**
     * Storage permission granted, external storage mounted, and 100 MB free in the records folder.
     */
    static void allowRecording(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File records = new File(Environment.getExternalStorageDirectory(), "DubstepDPM/records");
        ShadowStatFs.registerStats(records, 25600, 25600, 25600);
    }

    static void allowRecording(android.app.Activity activity) {
        allowRecording(activity.getApplication());
    }
}
