/*
 * Sets up the whole process at startup and holds its shared static state. attachBaseContext
 * installs MultiDex, and then onCreate stores the singleton and starts crash reporting, analytics,
 * app-event logging and push settings in order. The static fields hold flags and counters that
 * other classes read and write through package-level accessors. These values live only as long as
 * the process, because nothing in this class saves them.
 */
package com.melvatia.drumpadmachine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;

import com.melvatia.dubstepdrumpadmachine.R;
import com.batch.android.Batch;
import com.batch.android.Config;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class DrumPadMachineApplication extends Application {
    /**
     * Reset to false in every onCreate, so each new process starts unstarted.
     */
    static boolean started;
    private static DrumPadMachineApplication instance;
    private static Tracker analyticsTracker;
    private static AppConfig.AdProvider adProvider;
    private static AppConfig.AdCallback adCallback;
    private static int launchCount;
    private static boolean downloadRunning = false;
    private static AppDialogs.ResultCallback dialogListener;
    private static boolean bootstrapped;
    /**
     * Defaults to true until setEnabled changes it.
     */
    private static boolean enabled = true;
    private static int sessionCount;
    /**
     * Per-instance, unlike the static fields, and assigned in onCreate.
     */
    private FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Defaults to true until setInterstitialsEnabled changes it.
     */
    private static boolean interstitialsEnabled = true;

    static boolean getEnabled() {
        return enabled;
    }

    static void setEnabled(boolean enabled) {
        DrumPadMachineApplication.enabled = enabled;
    }

    static int getSessionCount() {
        return sessionCount;
    }

    static void setSessionCount(int sessionCount) {
        DrumPadMachineApplication.sessionCount = sessionCount;
    }

    public static boolean getInterstitialsEnabled() {
        return interstitialsEnabled;
    }
    public static void setInterstitialsEnabled(boolean interstitialsEnabled) {
        DrumPadMachineApplication.interstitialsEnabled = interstitialsEnabled;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class from a secondary dex file is loaded, which is why it runs here
        // rather than in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() returns this object to anything called during the rest of
        // startup.
        instance = this;
        // Builds the crash-reporting kit with reporting switched on and registers it before the
        // other SDKs start.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlyticsKit);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp((Application) this);
        DrumPadMachineApplication.started = false;
        String batchSdkKey = null;
        String projectId = null;
        // The switch value picks one push sender id and one push key, and both go to the push SDK
        // below.
        switch (1) {
            case 0: {
                batchSdkKey = "YOUR_BATCH_API_KEY_0";
                projectId = "YOUR_GCM_SENDER_ID_0";
                break;
            }
            case 1: {
                batchSdkKey = "YOUR_BATCH_API_KEY_1";
                projectId = "YOUR_GCM_SENDER_ID_1";
                break;
            }
            case 2: {
                batchSdkKey = "YOUR_BATCH_API_KEY_2";
                projectId = "YOUR_GCM_SENDER_ID_2";
                break;
            }
            case 4: {
                batchSdkKey = "YOUR_BATCH_API_KEY_4";
                projectId = "YOUR_GCM_SENDER_ID_4";
                break;
            }
            case 5: {
                batchSdkKey = null;
                projectId = null;
                break;
            }
        }
        // All push settings are set before Batch.setConfig, and display is manual, so
        // notifications are not shown automatically.
        Batch.Push.setGCMSenderId(projectId);
        Batch.Push.setSmallIconResourceId(R.drawable.push_icon);
        Batch.Push.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_dubstep_dpm));
        Batch.Push.setManualDisplay(true);
        Config config = new Config(batchSdkKey);
        Batch.setConfig(config);
    }

    static DrumPadMachineApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use only; synchronized so that callers on different threads share one
     * tracker.
     */
    synchronized Tracker getTracker() {
        if (DrumPadMachineApplication.analyticsTracker == null) {
            DrumPadMachineApplication.analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.google_tracker);
            DrumPadMachineApplication.analyticsTracker.enableAdvertisingIdCollection(true);
        }
        return DrumPadMachineApplication.analyticsTracker;
    }

    static void setAdProvider(final AppConfig.AdProvider adProvider) {
        DrumPadMachineApplication.adProvider = adProvider;
    }

    static AppConfig.AdProvider getAdProvider() {
        return DrumPadMachineApplication.adProvider;
    }

    static void setAdCallback(final AppConfig.AdCallback adCallback) {
        DrumPadMachineApplication.adCallback = adCallback;
    }

    static AppConfig.AdCallback getAdCallback() {
        return DrumPadMachineApplication.adCallback;
    }

    /**
     * Ads count as disabled if any one of the three preference flags is true; a missing flag
     * counts as false.
     */
    static boolean adsDisabled(final SharedPreferences prefs) {
        return prefs.getBoolean("ads_disabled", false) || prefs.getBoolean("ads_disabled_unsynced", false) || prefs.getBoolean("ads_disabled_apptutbo", false);
    }

    /**
     * Maps market codes 0 to 3 to names; any other byte returns "Unknown market".
     */
    static String marketName(final byte market) {
        String name = null;
        switch (market) {
            case 0: {
                name = "Google";
                break;
            }
            case 1: {
                name = "Amazon";
                break;
            }
            case 2: {
                name = "Yandex";
                break;
            }
            case 3: {
                name = "Aptoide";
                break;
            }
            default: {
                name = "Unknown market";
                break;
            }
        }
        return name;
    }

    public static void setLaunchCount(final int launchCount) {
        DrumPadMachineApplication.launchCount = launchCount;
    }

    static int getLaunchCount() {
        return DrumPadMachineApplication.launchCount;
    }

    /**
     * Clears both the running flag and the pending listener, so a later download starts with no
     * callback left over.
     */
    static void resetDownloadState() {
        DrumPadMachineApplication.downloadRunning = false;
        DrumPadMachineApplication.dialogListener = null;
    }

    static boolean isDownloadRunning() {
        return DrumPadMachineApplication.downloadRunning;
    }

    static AppDialogs.ResultCallback getDialogListener() {
        return DrumPadMachineApplication.dialogListener;
    }

    static boolean isBootstrapped() {
        return DrumPadMachineApplication.bootstrapped;
    }

}
