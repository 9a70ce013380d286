package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvatia.drumpadmachine.audio.EngineProbe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app as a new process would: the singletons of the last test dropped, the content
 * server replacement serving, and MainActivity launched from the manifest's launcher intent.
 */
final class AppProcess {
    private static final String[][] SINGLETONS = {
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            {"com.evernote.android.job.JobManager", "instance"},
            {"drum.adsmediator.dao.DBHelper", "instance"},
            {"drum.timereport.dao.ReportDatabaseHelper", "instance"},
            {"com.melvatia.drumpadmachine.DrumPadMachineApplication", "analyticsTracker"},
    };

    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static ActivityController<MainActivity> start() {
        return start(launcherIntent());
    }

    static ActivityController<MainActivity> start(Intent launch) {
        try {
            EngineProbe.fresh();
            for (String[] singleton : SINGLETONS) {
                Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MainActivity launch() {
        return start().get();
    }
}
