package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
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
            {"com.chartboost.sdk.Chartboost", "interstitialCached"},
            {"com.chartboost.sdk.Chartboost", "rewardedCached"},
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
                f.set(null, f.getType() == boolean.class ? false : null);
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

    /**
     * Android's part when MainActivity starts a screen, which Robolectric leaves out: MainActivity
     * is paused, the screen comes up, and MainActivity is stopped too when the screen's window
     * covers it whole (neither translucent nor floating).
     */
    static <T extends Activity> ActivityController<T> openStarted(ActivityController<MainActivity> main, Class<T> screen) {
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<T> opened = Robolectric.buildActivity(screen, started).setup();
        if (coversWhole(opened.get())) main.stop();
        return opened;
    }

    /**
     * Android's part when that screen closes: it is paused, MainActivity is started again if it
     * was stopped and resumed, and the screen is stopped and destroyed.
     */
    static void close(ActivityController<MainActivity> main, ActivityController<?> screen) {
        screen.pause();
        if (coversWhole(screen.get())) main.restart();
        main.resume();
        screen.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean coversWhole(Activity screen) {
        TypedArray window = screen.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean covers = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        return covers;
    }
}
