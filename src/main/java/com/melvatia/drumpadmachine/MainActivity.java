/*
 * Runs the drum pad screen. It builds one or two flippable pad scenes, numbers all their pads into
 * one list bound to PadSoundManager, and swaps the top control bar between the main buttons and
 * pitch mode. onCreate builds the views and starts the downloads, ads and time reports; onStart
 * binds the pads, restores the scene when needed, registers the preset and tempo receivers, sets
 * up billing and handles a push payload; onStop saves the scene and unregisters those receivers. A
 * left drawer holds a MenuFragment that is swapped for each submenu. Inner screens start through
 * startScreen, and preset and sample choices come back through onActivityResult.
 */
package com.melvatia.drumpadmachine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.drumpadmachine.ui.DrumpadLayout;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import drum.adsmediator.AdsController;
import drum.adsmediator.iAds.PairListener;
import drum.adsmediator.iAds.PairCallback;
import drum.adsmediator.iAds.RewardListener;
import drum.adsmediator.iAds.Reward;
import drum.adsmediator.ads.banner.BannerPlace;
import drum.timereport.dao.model.ReportItem;
import drum.timereport.sync.ReportScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Used both as the storage permission request code and as the request code of the rationale
     * dialog, so both callbacks switch on it. It is a compile-time constant, which lets it serve
     * as a case label.
     */
    private final int permissionRequestCode = 143;
    /**
     * Request code for inner screens that may return a chosen preset. It is handled in
     * onActivityResult.
     */
    private static final int ACTIVITY_UPDATE_PRESET = 7861;
    /**
     * Request code for PickSampleActivity. The result carries padNum and samplePath.
     */
    private static final int ACTIVITY_PICK_SAMPLE = 48652;

    private MenuFragment sideMenuFragment;
    public DrumpadLayout padLayout;
    public DrumpadLayout secondPadLayout;
    ViewFlipper sceneFlipper;
    /**
     * Number of pad scenes. With a value above 1, a second scene is inflated into the flipper and
     * its pads are appended to padButtons.
     */
    byte sceneCount = 2;
    /**
     * Control bar mode: 0 is the main buttons and 1 is pitch mode. back and finish() return to 0
     * from any other value.
     */
    private byte currentScreen = 0;
    private boolean sampleMode = false;
    private boolean touchMode = false;
    private boolean loopMode = false;
    private boolean pickColorMode = false;
    private boolean chokeMode = false;

    /**
     * Static, so it is shared by every instance and survives recreation of the activity. -1 means
     * no pad is pending.
     */
    private static int pendingPadNum = -1;

    /**
     * Static and recreated by every setupLayout call. getPresetData reads it without an activity
     * instance.
     */
    private static SequenceModeController sequenceModeController;
    private boolean sequenceMode = false;

    private Bitmap sequenceIcon;
    private Bitmap pausedSequenceIcon;
    private Bitmap padSelectionIcon;

    /**
     * Text paint and vertical offset for new-preset indicators, exposed through getters. The
     * offset is half the configured text size, so a 20 px text size gives 10.
     */
    private TextPaint indicatorPaint;
    private float indicatorTextOffset;

    /**
     * Static, so its value outlives a single activity instance. onStart only does the billing
     * setup while it is true.
     */
    static boolean firstStart = true;

    private FixingStateReceiver fixingReceiver;
    /**
     * All pads of both scenes in order. The index of a pad here is the pad number used by
     * PadSoundManager and by onActivityResult.
     */
    private ArrayList<PadButton> padButtons;

    public AdsController adsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // creating views
        setupLayout(getResources().getConfiguration());

        // setupLayout must run first, because setControlMode inflates into controlButtonsParent,
        // which only exists after setContentView.
        currentScreen = 0;
        setControlMode(currentScreen);

        SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // When ads are not disabled in prefs, interstitials are switched on and the preset panel
        // and menu hooks run once.
        boolean adsDisabled = DrumPadMachineApplication.adsDisabled(this.getSharedPreferences("prefs", Context.MODE_PRIVATE));
        DrumPadMachineApplication.setInterstitialsEnabled(!adsDisabled);
        if (DrumPadMachineApplication.getInterstitialsEnabled()) {
            AppHelper.onPresetPanelOpened(this);
            AppHelper.onMenuClosed(this);
        }

        // Starts an unconditional fetch of the presets config into filesDir/presets_config.
        // onStart repeats it on a 30 minute throttle.
        new PresetConfigDownloader(
                getApplicationContext(),
                AppHelper.getPresetsConfigUrl(),
                getFilesDir() + "/presets_config",
                true,
                new PresetConfigDownloader.DownloadListener() {
                    @Override
                    public void onDownloadFinished(int code) {
                        AppDialogs.onPresetsConfigLoaded(MainActivity.this);
                    }
                }
        ).execute();

        // Counts launches in prefs. The count is read before it is incremented, and the
        // incremented value is used below.
        int launchNum = prefs.getInt("launch_num", 0);
        SharedPreferences.Editor editor = prefs.edit();
        launchNum++;
        editor.putInt("launch_num", launchNum);
        editor.apply();

        // Paired with the unregister call in onDestroy, so the new-preset marker updates for as
        // long as the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(newPresetsReceiver, new IntentFilter("new-presets-updated"));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sequenceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pad_sequence);
        pausedSequenceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pad_paused_sequence);
        padSelectionIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pad_selection);

        // Opens the rating prompt on every fifth launch (5, 10, 15 …) unless do_not_rate is set.
        // The launchNum != 0 check excludes the zero case.
        if (launchNum != 0 && launchNum % 5 == 0 && !prefs.getBoolean("do_not_rate", false)) {
            startActivity(new Intent(this, AskForRatingActivity.class));
        }

        indicatorPaint = new TextPaint();
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setTextSize(getResources().getDimension(R.dimen.new_presets_indicator_text_size));
        // Offset is half the text size. With a 24 px text size it is 12 px.
        indicatorTextOffset = getResources().getDimension(R.dimen.new_presets_indicator_text_size) * 0.5f;

        // Only in the started configuration is the store banner flag refreshed from
        // banners_store.json.
        if (DrumPadMachineApplication.started) {
            switch(0) {
                case 0: break;

                case 1:
                    fixingReceiver = new FixingStateReceiver(MainActivity.this);
                    LocalBroadcastManager.getInstance(MainActivity.this)
                            .registerReceiver(
                                    fixingReceiver, new IntentFilter("set_state_fixing")
                            );
                    break;
            }

            downloadAndFlagPresets(
                    AppHelper.getEmptyHint(),
                    "banners_store.json",
                    "has_store_banner"
            );

        }

        // Refreshes the has_presets_banner flag. downloadAndFlagPresets does nothing while
        // offline.
        downloadAndFlagPresets(
                AppHelper.getBannersConfigUrl(),
                "banners_presets.json",
                "has_presets_banner"
        );
        initAds();
        registerTimeReport();
    }

    /**
     * Installs a listener on the shared ReportScheduler and starts it. onDestroy clears the
     * listener. Each item whose total duration rounds down to at least one second is reported with
     * its date formatted as dd_MM_yyyy.
     */
    private void registerTimeReport() {
        ReportScheduler.getInstance().setListener(new ReportScheduler.ItemListener() {
            @Override
            public void onItem(final ReportItem item) {
                try {
                    // Integer division drops sub-second totals: 999 ms gives 0 and is skipped,
                    // while 1500 ms gives 1 and is reported.
                    if (item.getSumInMillis() / 1000L > 0L) {
                        final String dateCreated = new SimpleDateFormat("dd_MM_yyyy").format(item.getCurrentDate());
                        AppDialogs.reportEvent(item.getAction(),
                                dateCreated,
                                item.getSumInMillis() / 1000L,
                                "internal_action");
                        Log.e("registerTimeJob", dateCreated + " " + item.getSumInMillis() / 1000L + "-" + item.toString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).startScheduling(getApplicationContext());
    }

    /**
     * Builds the ads controller in a chain: interstitials, the banner place in the current layout,
     * show events, then rewarded ads. Load failures are reported as failed_ad_ plus the error, and
     * shows as show_ad_ plus the error. onCreate on the controller runs last.
     */
    private void initAds() {
        adsController = new AdsController(MainActivity.this,
                new PairListener() {
                    @Override
                    public void onPair(String block, String error) {
                        Log.e("AsdControlFails", "" + block);
                        AppDialogs.reportEvent("failed_ad_"+error, block, 0, "other");
                    }
                })
                .initInterstitialAds()
                .registerBanner((BannerPlace)findViewById(R.id.vBannerPlace))
                .setEventListener(new PairCallback() {
                    @Override
                    public void onPairEvent(String error, String place) {
                        AppDialogs.reportEvent("show_ad_"+error, place, 0, "other");
                    }
                })
                .initRewardedAds(new RewardListener() {
                    @Override
                    public void handle(Reward reward) {

                    }
                });
        adsController.onCreate();
    }

    /**
     * Rotates the current ad. If that throws, the controller is discarded and a fresh one is
     * built, with the banner registered from the current views.
     */
    public void refreshAds() {
        try {
            if (adsController != null) adsController.toggleAd();
        } catch (Exception e) {
            adsController = null;
            initAds();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateNewPresetsMarker();
    }

    @Override
    protected void onResume() {
        // The controller's onResume runs before super. When the controller is null (for example
        // after an earlier failure), a new one is built after super.onResume.
        if (adsController != null) adsController.onResume();
        super.onResume();
        if (adsController == null) initAds();
    }

    @Override
    protected void onStart() {
        if (adsController != null) adsController.onStart();
        // Taken before the pads are bound: if the sound pool is not ready yet, the saved scene
        // state is restored once the buttons are bound again.
        boolean restoreScene = !PadSoundManager.isSoundPoolReady();
        super.onStart();
        
        PadSoundManager.bindPadButtons(padButtons);

        if (restoreScene) PadSoundManager.restoreSceneState();

        // Registered here and unregistered in onStop, so preset-load and BPM broadcasts are only
        // handled while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadPresetReceiver, new IntentFilter("load-preset"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bpmReceiver, new IntentFilter("BROADCAST_EVENT_BPM_CHANGED"));

        // Preset id "-1" gets the extra button row.
        if (PadSoundManager.getCurrentPresetId() != null && PadSoundManager.getCurrentPresetId().equals("-1")) {
            addDevButtonsRow();
        }

        final SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // If interstitials are on but ads_disabled is set in prefs, setAdsDisabled(false) switches
        // interstitials off.
        if (DrumPadMachineApplication.getInterstitialsEnabled()) {
            if (prefs.getBoolean("ads_disabled", false))
                setAdsDisabled(false);
        }

        if (DrumPadMachineApplication.started) {
            // Billing setup only runs while firstStart is true. If billing is connected, the coin
            // count is shown and owned purchases are queried; if not, it connects when online and
            // otherwise reports billing as unavailable.
            if (firstStart) {

                if (PurchaseManager.isReady()) {
                    onBillingReady(this);
                    ((TextView) findViewById(R.id.coinsCount)).setText(Integer.toString(DrumPadMachineApplication.getSessionCount()));

                    // A leftover unsaved_purchases entry puts the purchase manager into fixing
                    // mode before purchases are queried.
                    if(prefs.contains("unsaved_purchases")) PurchaseManager.setFixing(true, this);

                    PurchaseManager.PurchaseCallback cb = new PurchaseManager.PurchaseCallback() {
                        @Override
                        void onPurchase(String skuId) {
                            BaseActivity.handlePurchase(skuId, MainActivity.this);
                            BaseActivity.onPurchasesUpdated(MainActivity.this);
                        }

                        @Override
                        void onFailure() { }
                    };
                    // The activity is passed as a weak reference, so the pending query does not
                    // keep it alive.
                    PurchaseManager.queryPurchases(cb, new WeakReference<Activity>(MainActivity.this));
                }
                else {
                    if (AppDialogs.isOnline(MainActivity.this)) {
                        showBillingProgress(this);
                        // The false argument differs from the true passed by coinsIndicatorClick.
                        // Both route purchases to handlePurchase and then onPurchasesUpdated.
                        PurchaseManager.connect(MainActivity.this, false, new PurchaseManager.PurchaseCallback() {
                            @Override
                            public void onPurchase(String skuId) {
                                BaseActivity.handlePurchase(skuId, MainActivity.this);
                                BaseActivity.onPurchasesUpdated(MainActivity.this);
                            }

                            @Override
                            public void onFailure() {
                                BaseActivity.onBillingUnavailable(MainActivity.this);
                            }
                        });
                    }
                    else {
                        onBillingUnavailable(this);
                    }
                }
            }

            if (! "google".contains("amazon")) {
                // On success the cache is cleared and the paused hook runs. Failure does nothing.
                AppHelper.handleResult(MainActivity.this, new AppDialogs.ResultCallback() {
                    @Override
                    public void onSuccess() { AppHelper.clearCache(); AppHelper.onActivityPaused(MainActivity.this); }

                    @Override
                    public void onFailure() { }
                });
            }
        }

        final long lastCheck = prefs.getLong("presets-config-last-check", 0);

        // Refetches the presets config when more than 1,800,000 ms (30 minutes) have passed since
        // the last finished download. With no stored time, the default 0 always passes.
        if ((System.currentTimeMillis() - lastCheck) > 1800000L) {
            new PresetConfigDownloader(
                    getApplicationContext(),
                    AppHelper.getPresetsConfigUrl(),
                    getFilesDir() + "/presets_config",
                    true,
                    new PresetConfigDownloader.DownloadListener() {
                        @Override
                        public void onDownloadFinished(int code) {
                            // The check time is stored only when the download finishes, whatever
                            // the result code, so a download that never finishes leaves the next
                            // start free to try again.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("presets-config-last-check", System.currentTimeMillis());
                            editor.apply();

                            AppDialogs.onPresetsConfigLoaded(MainActivity.this);
                        }
                    }
            ).execute();
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A push payload arrives under batchPushPayload.pushData as a JSON string. An empty or
        // missing string is ignored.
        if(extras != null && extras.getBundle("batchPushPayload") != null) {
            Bundle batchPushPayload = extras.getBundle("batchPushPayload");
            if(batchPushPayload.containsKey("pushData")) {
                String pushData = batchPushPayload.getString("pushData");
                if(pushData != null && ! pushData.equals("")) {
                    try {
                        JSONObject pushJSON = new JSONObject(pushData);
                        handlePush(pushJSON);
                        // The payload is removed from the intent after handling, so later onStart
                        // calls with the same intent do not handle it again. A payload that fails
                        // to parse stays in place.
                        extras.remove("batchPushPayload");
                        intent.replaceExtras(extras);
                        setIntent(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Runs logcat -c and waits for it to exit. Failures are only printed.
            Process logcat = Runtime.getRuntime().exec("logcat -c");
            logcat.waitFor();
            logcat.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        if (adsController != null) adsController.onStop();

        // The scene is saved before the pads are released, and onStart restores it if the sound
        // pool is lost.
        PadSoundManager.saveSceneState();

        // Releases held pads on both scenes so no pad stays pressed while the activity is stopped.
        padLayout.releasePads();
        if(sceneCount > 1) secondPadLayout.releasePads();

        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadPresetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bpmReceiver);

        // The dev preset is written out on each stop so that its edits persist.
        if (PadSoundManager.isDevPresetLoaded()) PadSoundManager.saveDevPreset(this);
    }

    /**
     * Pairs with the newPresetsReceiver registration and the time report listener in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (adsController != null) adsController.onDestroy();
        stopBilling();

        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newPresetsReceiver);
        ReportScheduler.getInstance().setListener(null);
        if (DrumPadMachineApplication.started)
            DataCleaner.clean(getApplicationContext());

    }

    /**
     * Rebuilds the whole view tree, so it is used both at creation and on configuration changes.
     * Any view reference held from before is stale afterwards. The config argument is not read.
     */
    private void setupLayout(Configuration config) {
        setContentView(R.layout.activity_main);

        sceneFlipper = (ViewFlipper) findViewById(R.id.scenes_container);

        // Inflate layout children
        getLayoutInflater().inflate(R.layout.drumpad_scene_container, sceneFlipper);

        // The inflated container's first child is taken as the DrumpadLayout. Each scene is a
        // container wrapping one pad layout.
        ViewGroup sceneContainer = (ViewGroup) sceneFlipper.getChildAt(0);
        padLayout = (DrumpadLayout) sceneContainer.getChildAt(0);

        if(sceneCount > 1) {
            getLayoutInflater().inflate(R.layout.drumpad_scene_container, sceneFlipper);
            sceneContainer = (ViewGroup) sceneFlipper.getChildAt(1);
            secondPadLayout = (DrumpadLayout) sceneContainer.getChildAt(0);
            // A rebuild keeps showing the scene that was shown.
            sceneFlipper.setDisplayedChild(currentScene);
        }
        // Pads are numbered across scenes in order. With n pads in the first scene, the second
        // scene's pads get the numbers n, n+1 and so on.
        padButtons = collectPadButtons(padLayout);
        padLayout.setPadButtons(padButtons);
        if(sceneCount > 1) {
            ArrayList<PadButton> buttons = collectPadButtons(secondPadLayout);
            secondPadLayout.setPadButtons(buttons);
            padButtons.addAll(buttons);
        }

        for (int i = 0; i < padButtons.size(); i++) {
            PadButton b = padButtons.get(i);
            b.setPadNum(i);
        }
        // Setup side menu

        sideMenuFragment = new MenuFragment();
        // A fresh mode-0 menu is added on each rebuild. The drawer starts locked closed, so it
        // only opens through openMenu.
        sideMenuFragment.setMode((byte) 0);
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        ft.add(R.id.sideMenuList, sideMenuFragment);
        ft.commitAllowingStateLoss();

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Starting to drag the drawer releases every held pad on both scenes.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    padLayout.releasePads();
                    if(sceneCount > 1) secondPadLayout.releasePads();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocked while open so the drawer can be swiped shut, then locked again on
                // close.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // After closing, the menu is reset to a new mode-0 fragment, so the drawer reopens
                // at the main menu whichever submenu was last shown.
                replaceSideMenu();
            }
        });


        // The started flag selects the back button variant and whether the coins indicator is
        // shown.
        if (DrumPadMachineApplication.started) {
            findViewById(R.id.button_back_no_wallet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.coins_indicator).setVisibility(View.GONE);
            findViewById(R.id.button_back_wallet).setVisibility(View.GONE);
        }

        // Replaces the shared static controller on every rebuild.
        sequenceModeController = new SequenceModeController(this);
    }

    /**
     * When online, downloads url into filesDir/name and, on HTTP 200, sets the boolean option if
     * the saved JSON array is non-empty, or removes it if the array is empty.
     */
    private void downloadAndFlagPresets(final String url, final String name, final String option) {
        final PresetConfigDownloader.DownloadListener l = new PresetConfigDownloader.DownloadListener() {
            @Override
            public void onDownloadFinished(final int code) {
                // Reading and parsing the saved file run on a separate thread. A read or parse
                // failure, or any code other than 200, leaves the option as it was.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    try {
                        if (code == 200) {
                            JSONArray data = new JSONArray(AppDialogs.readFile(new File(getFilesDir() + "/" + name)));

                            SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();

                            if (data.length() > 0)
                                editor.putBoolean(option, true);
                            else
                                editor.remove(option);

                            editor.apply();
                        }
                        } catch (JSONException | IOException jsonException) {
                            // Do nothing
                        }
                    }
                }).start();
            }
        };
        if(AppDialogs.isOnline(this))
            new PresetConfigDownloader(getApplicationContext(), url, getFilesDir() + "/" + name, true, l).execute();
    }

    /**
     * The activity handles configuration changes itself: views are rebuilt, the current control
     * mode is applied again, the pads are rebound to the sound manager and the new banner place is
     * handed to the ads controller.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupLayout(newConfig);
        setControlMode(currentScreen);

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }

        PadSoundManager.bindPadButtons(padButtons);
        if (adsController != null) adsController.registerBanner((BannerPlace) findViewById(R.id.vBannerPlace));
    }

    /**
     * A missing action counts as openApp. promoteApp, showInfoDialog or downloadPresetsConfig
     * first need the file at infoDialogURL. If it is absent, it is downloaded and handlePush runs
     * again once the download succeeds; a failed download ends there. If it is present, the push
     * handler runs.
     */
    private void handlePush(final JSONObject data) {
        // A missing action counts as openApp.
        String action = data.optString("action", "openApp");

        if (action.equals("promoteApp") || action.equals("showInfoDialog") || data.optBoolean("downloadPresetsConfig", false)) {
            final String targetUrl = data.optString("infoDialogURL", "");
            final String fileName = AppDialogs.fileNameFromUrl(targetUrl);
            final File configFile = new File(getFilesDir() + "/" + fileName);
            if (! configFile.exists()) {
                new PresetConfigDownloader(
                        MainActivity.this,
                        targetUrl,
                        getFilesDir() + "/" + fileName,
                        false,
                        new PresetConfigDownloader.DownloadListener() {
                            @Override
                            public void onDownloadFinished(int code) {
                                if (code == 200) handlePush(data);
                            }
                        }
                ).execute();
            }
            else AppDialogs.createPushHandler(data, MainActivity.this).handle();
        } else {
            AppDialogs.createPushHandler(data, MainActivity.this).handle();
        }
    }

    /**
     * Alternates while interstitials are enabled. The stored count starts at 1: the first call
     * stores 2, and the next call sees 2, calls resetAppState and stores 1. So every second call
     * resets the app state.
     */
    public void maybeShowInterstitial() {
        if (DrumPadMachineApplication.getInterstitialsEnabled()) {
            SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            int c = prefs.getInt("interstitial_request_count", 1);
            if (c >= 2) {
                AppHelper.resetAppState(this);
                c = 1;
            } else {
                c++;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("interstitial_request_count", c);
            editor.apply();
        }
    }

    public TextPaint getIndicatorPaint() {
        return indicatorPaint;
    }

    public float getIndicatorTextOffset() {
        return indicatorTextOffset;
    }

    public void backPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, submenus 1, 2, 5 and 6 step back to the main menu and any other
        // mode closes the drawer. With the drawer closed, pitch mode returns to the main controls
        // and the main controls finish the activity.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            if (sideMenuFragment == null) closeDrawer();
            else {
                switch (sideMenuFragment.getMode()) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        // isReversed is false here, so the step back to the main menu uses the
                        // same right-to-left slide as opening a submenu.
                        showMenu((byte) 0, false);
                        break;
                    default:
                        closeDrawer();
                        break;
                }
            }
        } else {
            if (currentScreen == 0) {
                finish();
            } else {
                setControlMode((byte) 0);
            }
        }
    }

    public void openMenu(View v) {
        // In landscape the drawer content is set to half the screen width, for example 960 px on a
        // 1920 px wide display.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            View lp = findViewById(R.id.menuContainer);
            int w = getResources().getDisplayMetrics().widthPixels / 2;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)lp.getLayoutParams();
            params.width = w;
            lp.setLayoutParams(params);
        }

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerLayout.openDrawer(Gravity.LEFT);
        AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), getScreenName((byte) 0));
    }

    /**
     * Maps a menu or screen mode to the name used for screen tracking. Modes without a case, such
     * as 4, 8 and 9, give "<unknown screen>".
     */
    static String getScreenName(byte mode) {
        String screen;
        switch(mode) {
            case 0: screen = "Menu Main";
                break;
            case 1: screen = "Menu Presets";
                break;
            case 2: screen = "Menu Records";
                break;
            case 3: screen = "Settings";
                break;
            case 5: screen = "Store";
                break;
            case 6: screen = "More Apps";
                break;
            case 7: screen = "Video Feed";
                break;
            case 10: screen = "Info Dialog";
                break;
            default: screen = "<unknown screen>";
        }
        return screen;
    }

    void closeDrawer() {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), "Main Activity");
    }

    /**
     * Replaces the drawer's fragment with a new MenuFragment for the given mode. isReversed only
     * picks the slide direction: false slides in from the right, true from the left.
     */
    void showMenu(byte mode, boolean isReversed) {
        sideMenuFragment = new MenuFragment();
        sideMenuFragment.setMode(mode);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();

        if(! isReversed) ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        else ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

        ft.replace(R.id.sideMenuList, sideMenuFragment);
        ft.commitAllowingStateLoss();

        findViewById(R.id.sideMenuList).invalidate();
    }

    /**
     * Swaps whatever fragment sits in sideMenuList for a new main-menu fragment without an
     * animation.
     */
    private void replaceSideMenu() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fm.findFragmentById(R.id.sideMenuList));
        sideMenuFragment = new MenuFragment();
        ft.add(R.id.sideMenuList, sideMenuFragment);
        sideMenuFragment.setMode((byte) 0);
        ft.commitAllowingStateLoss();
    }


    /**
     * Returns true only for the call that first sets ads_disabled. Later calls find the flag
     * already set and return false without writing.
     */
    static boolean markAdsDisabled(Context ctx) {
        boolean success = false;
        SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        if (! prefs.getBoolean("ads_disabled", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ads_disabled", true);
            editor.apply();
            success = true;
        }

        return success;
    }

    void disableAdsIfNeeded() {
        // Interstitials are switched off only on the first marking, so repeated calls have no
        // further effect.
        if (markAdsDisabled(this)) setAdsDisabled(false);
    }


    /**
     * Passing true switches interstitials on and runs the menu-closed hook. Passing false switches
     * them off and calls stopBilling.
     */
    void setAdsDisabled(boolean disabled) {
        if (disabled) {
            DrumPadMachineApplication.setInterstitialsEnabled(true);
            AppHelper.onMenuClosed(this);
        } else {
            DrumPadMachineApplication.setInterstitialsEnabled(false);
            stopBilling();
        }
    }

    private void stopBilling() {
    }

    /**
     * Refreshes all pads and rebuilds the control bar for the given mode. Any mode other than 0 or
     * 1 leaves the bar empty while still storing the mode.
     */
    void setControlMode(byte mode) {
        currentScreen = mode;

        PadSoundManager.refreshAllPads();

        ViewGroup lr = (ViewGroup) findViewById(R.id.controlButtonsParent);
        lr.removeAllViews();

        switch (mode) {
            case 0:
                // The main buttons are inflated fresh each time, so a recording in progress has to
                // be shown again: pressed icon, plus a background that depends on orientation.
                getLayoutInflater().inflate(R.layout.main_activity_control_buttons, (ViewGroup) findViewById(R.id.controlButtonsParent));

                if (PadSoundManager.isRecording()) {
                    ImageButton buttonRecord = (ImageButton) findViewById(R.id.toggleButtonRecord);

                    buttonRecord.setImageResource(R.drawable.top_menu_icon_rec_pressed);

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        buttonRecord.setBackgroundResource(R.drawable.button_center_hor_pressed);
                    }
                    else {
                        buttonRecord.setBackgroundResource(R.drawable.button_center_ver_pressed);
                    }
                }

                PadSoundManager.disablePitchMode(padButtons);
                updateNewPresetsMarker();
                AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), "Main Activity");
                break;

            case 1:
                getLayoutInflater().inflate(R.layout.menu_header_pitch, (ViewGroup) findViewById(R.id.controlButtonsParent));
                ((TextView) findViewById(R.id.text_menu_header)).setText(R.string.pitch);
                // Entering pitch mode also pauses the sequencer. Leaving it through mode 0 calls
                // disablePitchMode.
                PadSoundManager.enablePitchMode(padButtons);

                PadSoundManager.pauseSequencer();

                // Without the started flag, the scene button is hidden and the header takes the
                // right-edge background in its place.
                if (! DrumPadMachineApplication.started) {
                    lr.findViewById(R.id.btn_change_scene).setVisibility(View.GONE);
                    lr.findViewById(R.id.text_menu_header).setBackgroundResource(R.drawable.button_right_bg);
                }

                AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), "Pitch Activity");
                break;
        }

        // The freshly inflated bar shows scene A's icon by default, so it is switched to B when
        // the second scene is on screen.
        if(sceneCount > 1 && sceneFlipper != null && sceneFlipper.getDisplayedChild() == 1) {
            ImageButton b = (ImageButton) findViewById(R.id.btn_change_scene);
            b.setImageResource(R.drawable.top_menu_icon_scene_b_states);
        }
    }

    private BroadcastReceiver newPresetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNewPresetsMarker();
        }
    };

    /**
     * Shows the new-preset count when it is above zero and hides the marker otherwise. Nothing
     * happens when the marker is not in the current views.
     */
    private void updateNewPresetsMarker() {
        int newCount = AppDialogs.getNewPresetsCount(getApplicationContext());
        TextView indicator = (TextView) findViewById(R.id.newPresetsMarker);
        if(indicator != null) {
            if (newCount > 0) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setText(Integer.toString(newCount));
            } else
                indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // In pitch mode, finishing returns to the main controls. The activity only closes from
        // other modes.
        if (currentScreen == 1) setControlMode((byte) 0);
        else super.finish();
    }

    /**
     * Index of the displayed scene, 0 or 1. setupLayout reads it to restore the flipper after a
     * rebuild.
     */
    private int currentScene = 0;
    /**
     * Toggles between scene 0 and scene 1, sliding left toward B and right back toward A, and
     * updates the scene button icon.
     */
    public void switchScene(View view) {
        ImageButton b = (ImageButton) findViewById(R.id.btn_change_scene);
        if(currentScene == 0) {
            currentScene = 1;

            sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right));
            sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_left));

            sceneFlipper.setDisplayedChild(currentScene);

            b.setImageResource(R.drawable.top_menu_icon_scene_b_states);
        }
        else {
            currentScene = 0;

            sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left));
            sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_right));

            sceneFlipper.setDisplayedChild(currentScene);

            b.setImageResource(R.drawable.top_menu_icon_scene_a_states);
        }
    }

    public int getCurrentScene() {
        return currentScene;
    }

    private BroadcastReceiver loadPresetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without presetId are ignored. With logOpen, the preset's configured name
            // is reported with the open, and loading falls back to loadPreset if the config has no
            // name.
            String presetId = intent.getStringExtra("presetId");
            boolean logOpen = intent.getBooleanExtra("logOpen", false);

            if (presetId != null) {
                if (logOpen) {
                    try {
                        JSONObject pConfig = AppDialogs.getPresetConfig(MainActivity.this, presetId);
                        PadSoundManager.reportPresetOpen(MainActivity.this, presetId, pConfig.getString("name"));
                    } catch (JSONException e) {
                        PadSoundManager.loadPreset(MainActivity.this, presetId);
                    }
                }
                else
                    PadSoundManager.loadPreset(MainActivity.this, presetId);
            }
        }
    };

    private BroadcastReceiver bpmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing bpm extra gives 120. The tempo is applied at once and stored under BPM.
            int bpm = intent.getIntExtra("bpm", 120);
            PadSoundManager.setTempo(bpm);

            SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("BPM", bpm);
            editor.apply();
        }
    };

    /**
     * Expects root, then rows, then containers, with each container's first child being a
     * PadButton. Pads are collected row by row, left to right, and a different structure throws
     * ClassCastException.
     */
    private ArrayList<PadButton> collectPadButtons(ViewGroup root) {
        ArrayList<PadButton> result = new ArrayList<PadButton>();

        for (int row = 0; row < root.getChildCount(); row++) {
            ViewGroup layout = (ViewGroup) root.getChildAt(row);
            for (int i = 0; i < layout.getChildCount(); i++) {
                ViewGroup container = (ViewGroup) layout.getChildAt(i);
                PadButton pad = (PadButton) container.getChildAt(0);
                result.add(pad);
            }
        }
        return result;
    }

    void openScreenForResult(byte screenType, int requestCode) {
        // The drawer is closed before the inner screen starts.
        closeDrawer();
        openScreen(screenType, requestCode, this);
    }

    static void openScreen(byte screenType, int requestCode, Activity currentActivity) {
        startScreen(screenType, requestCode, currentActivity, null, null);
    }

    /**
     * Opens InnerScreenActivity with the screen type and an optional data bundle. When it starts
     * from MainActivity, the scene is saved and the sequencer paused first. A negative requestCode
     * starts the screen without expecting a result.
     */
    static void startScreen(final byte screenType,
                            final int requestCode,
                            final Activity parentActivity,
                            final Bundle data,
                            final View toTransform) {

        if (parentActivity instanceof MainActivity) {
            PadSoundManager.saveSceneState();
            PadSoundManager.pauseSequencer();
        }
        // Called for every launch, whatever the parent activity.
        DrumPadMachineApplication.setEnabled(false);

        Intent myIntent = new Intent(parentActivity, InnerScreenActivity.class);
        myIntent.putExtra("type", screenType);
        myIntent.putExtra("data", data);

        // Is only Android 21 or newer and screen is InfoDialog.
        if (Build.VERSION.SDK_INT >= 21 && screenType == 10
                                                && toTransform != null) {

            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(
                            parentActivity,
                            toTransform,
                            "presetImage"
                    );

            if (requestCode >= 0)
                parentActivity.startActivityForResult(myIntent, requestCode, options.toBundle());
            else
                parentActivity.startActivity(myIntent, options.toBundle());
        }

        // Earlier versions or another screens.
        else {
            if (requestCode >= 0)
                parentActivity.startActivityForResult(myIntent, requestCode);
            else
                parentActivity.startActivity(myIntent);
            parentActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    public void toggleRecord(View v) {
        // Acts on the code from toggleRecord: 0 and 1 refresh the button; 2 needs storage write
        // permission; 3 means external storage is unavailable; 4 means there is too little space.
        switch(PadSoundManager.toggleRecord(this)) {
            case 0:
                updateRecordButtonBackground(null);
                break;

            case 1:
                refreshRecordButton();
                break;

            case 2:
                // If a rationale should be shown, a dialog comes first, and its OK result reaches
                // onActivityResult under the same request code, which then requests the
                // permission. A grant lands in onRequestPermissionsResult, which calls
                // toggleRecord again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppDialogs.showDialog(
                            this,
                            R.string.attention,
                            R.string.permission_request_save_records,
                            -1,
                            R.string.allow,
                            R.string.deny,
                            true,
                            permissionRequestCode
                    );
                } else {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode
                    );
                }

                break;

            case 3:
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ext_storage_not_available), Toast.LENGTH_LONG).show();
                updateRecordButtonBackground(null);
                break;

            case 4:
                AppDialogs.showDialog(MainActivity.this, R.string.warning, R.string.not_enough_space_to_record, -1, R.string.ok, -1, false, -1);
                break;
        }
    }

    public void refreshRecordButton() {
        updateRecordButtonBackground(null);
    }

    View rootView = null;
    /**
     * A null root reuses the root from the last call that found the button, or the activity's own
     * views if there was none. Inside the sequencer header only the icon changes, and the
     * orientation-specific background is left alone.
     */
    public void updateRecordButtonBackground(View rootLayout) {
        if (rootLayout == null) rootLayout = rootView;

        ImageButton buttonRecord = (ImageButton) findViewFrom(rootLayout, R.id.toggleButtonRecord);
        if (buttonRecord != null) {
            int id = !PadSoundManager.isRecording() ? R.drawable.top_menu_icon_rec_states : R.drawable.top_menu_icon_rec_pressed;
            buttonRecord.setImageResource(id);

            View sequencerHeaderButtons = findViewFrom(rootLayout, R.id.sequencer_header_buttons);
            rootView = rootLayout;
            if (sequencerHeaderButtons != null) return;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                buttonRecord.setBackgroundResource(R.drawable.button_center_hor_bg);
            else
                buttonRecord.setBackgroundResource(R.drawable.button_center_ver_bg);
        }
    }

    protected View findViewFrom(View root, int id) {
        return root != null ? root.findViewById(id) : findViewById(id);
    }

    public void toggleSequenceMode(View view) {
        // Toggles only while the controller is idle, so sequenceMode stays in step with the
        // controller.
        if (sequenceModeController.isIdle()) {
            sequenceModeController.toggleSequenceMode();
            sequenceMode = !sequenceMode;
        }
    }

    public boolean isSequenceMode() {
        return sequenceMode;
    }

    public Bitmap getPausedSequenceIcon() {
        return pausedSequenceIcon;
    }

    public Bitmap getSequenceIcon() {
        return sequenceIcon;
    }

    public Bitmap getPadSelectionIcon() {
        return padSelectionIcon;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case permissionRequestCode:
                if (resultCode == Activity.RESULT_OK)
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode
                    );

                break;
            case ACTIVITY_UPDATE_PRESET:
                if (resultCode == Activity.RESULT_OK) {
                    // A returned preset clears the saved scene and stops playback. Id -1 loads the
                    // dev preset with its button row. An available preset is opened by name. Any
                    // other preset is opened from its JSON description, and a parse failure is
                    // ignored.
                    String newPresetId = "";
                    PadSoundManager.clearSceneState();
                    PadSoundManager.stopPlayback();
                    newPresetId = data.getStringExtra("presetId");
                    if (newPresetId.equals("-1")) {
                        addDevButtonsRow();
                        PadSoundManager.loadPreset(this, newPresetId);
                    } else if (AppDialogs.isPresetAvailable(newPresetId))
                        PadSoundManager.reportPresetOpen(this, newPresetId, data.getStringExtra("presetName"));
                    else {
                        try {
                            PadSoundManager.openPreset(
                                    this,
                                    new JSONObject(data.getStringExtra("presetDescr")),
                                    data.getBooleanExtra("openForSingleSession", false),
                                    true
                            );
                        } catch (JSONException e) {/*ignore*/}
                    }
                }
                break;
            case ACTIVITY_PICK_SAMPLE:
                if (resultCode == Activity.RESULT_OK) {
                    int padNum = data.getIntExtra("padNum", -1);
                    // -1 is the default when padNum is missing, so a result without a pad changes
                    // nothing.
                    if (padNum == -1) return;
                    // The old sound is unloaded before the new one loads. The preset records the
                    // path, and the pad shows only the file name, so /samples/kick.wav is shown as
                    // kick.wav.
                    PadSoundManager.unloadPadSound(padNum);
                    String samplePath = data.getStringExtra("samplePath");
                    PadSoundManager.loadPadSound(padNum, samplePath);
                    PadSoundManager.getCurrentPreset().setPadSample(padNum, samplePath);
                    // padNum indexes the combined list of both scenes built in setupLayout.
                    PadButton b = padButtons.get(padNum);
                    b.setSampleName(new File(samplePath).getName());
                }
                break;
        }
    }

    /**
     * Adds the dev preset's button row at index 1 of main_content. The view-id check stops another
     * row being added on each start or preset load.
     */
    private void addDevButtonsRow() {
        if (findViewById(R.id.dev_preset_control) == null) {
            View buttonsRow = getLayoutInflater().inflate(R.layout.main_activity_dev_buttons, null);
            ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_content);
            mainLayout.addView(buttonsRow, 1);
        }
    }

    public void stopAllSequences(View view) {
        PadSoundManager.stopAllSequences();
    }

    /**
     * Each edit toggle flips its flag and shows the pressed or normal background. The flags are
     * read through the is…Mode getters.
     */
    public void setSample(View view) {
        sampleMode = !sampleMode;
        if (sampleMode) view.setBackgroundResource(R.drawable.button_left_pressed);
        else view.setBackgroundResource(R.drawable.button_left_bg);
    }

    public void toggleTouchMode(View view) {
        touchMode = !touchMode;
        if(touchMode) {
            view.setBackgroundResource(R.drawable.button_center_hor_pressed);
        }
        else {
            view.setBackgroundResource(R.drawable.button_center_hor_bg);
        }
    }

    public void toggleLoopMode(View view) {
        loopMode = !loopMode;
        if(loopMode) {
            view.setBackgroundResource(R.drawable.button_center_hor_pressed);
        }
        else {
            view.setBackgroundResource(R.drawable.button_center_hor_bg);
        }
    }

    public void toggleChokeMode(View view) {
        chokeMode = !chokeMode;
        if(chokeMode) {
            view.setBackgroundResource(R.drawable.button_right_pressed);
        }
        else {
            view.setBackgroundResource(R.drawable.button_right_bg);
        }
    }

    /**
     * Writes the current preset as JSON to dev_preset.json in the external cache and shares it
     * through a chooser. A write failure returns without starting the chooser, and a JSON failure
     * is printed.
     */
    public void exportPresetToJSON(View view) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"presets@studio.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Preset JSON");

            try {
                File descrFile = new File(getExternalCacheDir(), "dev_preset.json");
                FileOutputStream fos = new FileOutputStream(descrFile);
                try {
                    fos.write(PadSoundManager.getCurrentPreset().toJson(true).toString().getBytes());
                } finally {
                    fos.close();
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(descrFile));
            } catch (IOException e) {
                return;
            }

            startActivity(Intent.createChooser(emailIntent, "Send preset"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void showChokeDialog(final int padNum) {
        // Choke groups run from 0 to 12, where 0 means no choke. The picker starts at the pad's
        // current group.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View textEntryView = factory.inflate( R.layout.set_choke, null );

        final NumberPicker numberPicker = (NumberPicker) textEntryView.findViewById(R.id.numberPicker);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(12);
        numberPicker.setValue(PadSoundManager.getPadChokeGroup(padNum));

        alert.setTitle("Set choke. 0 - no choke")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK applies the group to both the sound manager and the current preset,
                        // then redraws the pad so its appearance matches.
                        final int newChokeGroup = numberPicker.getValue();
                        PadSoundManager.setPadChokeGroup(padNum, newChokeGroup);

                        PadSoundManager.getCurrentPreset().setPadChokeGroup(padNum, newChokeGroup);

                        PadButton button = padButtons.get(padNum);
                        button.invalidate();
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

        alert.setView(textEntryView);
        final AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    public boolean isSampleMode() {
        return sampleMode;
    }

    public boolean isTouchMode() {
        return touchMode;
    }

    public boolean isLoopMode() {
        return loopMode;
    }

    public boolean isPickColorMode() {
        return pickColorMode;
    }

    public boolean isChokeMode() {
        return chokeMode;
    }

    public void pickSample(int padNum) {
        // The chosen sample returns through onActivityResult under ACTIVITY_PICK_SAMPLE.
        Intent i = new Intent(this, PickSampleActivity.class);
        i.putExtra("padNum", padNum);
        startActivityForResult(i, ACTIVITY_PICK_SAMPLE);
    }

    public void pickPadColor(View v) {
        pickColorMode = !pickColorMode;
        if(pickColorMode) v.setBackgroundResource(R.drawable.button_center_hor_pressed);
        else v.setBackgroundResource(R.drawable.button_center_hor_bg);
    }

    public static void setPendingPadNum(int padNum) {
        MainActivity.pendingPadNum = padNum;
    }

    static int getPendingPadNum() {
        return pendingPadNum;
    }

    public void coinsIndicatorClick(View v) {
        // Without a billing connection: offline shows a no-connection dialog, and online connects
        // with a progress indicator. With a connection, screen 5 (Store) opens under
        // ACTIVITY_UPDATE_PRESET, so a preset chosen there is loaded on return.
        if (!PurchaseManager.isReady()) {
            if (!AppDialogs.isOnline(MainActivity.this)) {
                AppDialogs.showDialog(MainActivity.this, R.string.no_connection, R.string.check_connection, -1, R.string.ok, -1, false, -1);
                return;
            }
            showBillingProgress(this);

            PurchaseManager.connect(this, true, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onPurchase(String skuId) {
                    BaseActivity.handlePurchase(skuId, MainActivity.this);
                    BaseActivity.onPurchasesUpdated(MainActivity.this);
                }

                @Override
                public void onFailure() {
                    BaseActivity.onBillingUnavailable(MainActivity.this);
                }
            });
        } else {
            openScreenForResult((byte) 5, ACTIVITY_UPDATE_PRESET);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are first forwarded to the ads controller. An empty grantResults
        // array takes neither action below.
        if (adsController != null)
            adsController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case permissionRequestCode:
                // A granted storage permission retries the recording that asked for it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    toggleRecord(findViewById(R.id.toggleButtonRecord));
                break;

            case 176:
                // Request 176 reloads the records list only when the drawer shows the records menu
                // (mode 2).
                if (sideMenuFragment.getMode() == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sideMenuFragment.reloadRecords(sideMenuFragment.getRecordsContainer());
                }
                break;
        }
    }

    /**
     * Reads the static controller, so it returns the sequencer of the most recently built layout.
     */
    public static PatternEditor getPresetData() {
        return sequenceModeController.getSequencerFragment();
    }

    @Override
    protected void onPause() {
        if (adsController != null) adsController.onPause();
        super.onPause();
    }

    /**
     * Sets the purchase manager's fixing state from the isFixing extra, which defaults to false.
     * The activity is held weakly, so the receiver does not keep it alive, and a collected
     * activity makes the broadcast a no-op.
     */
    static class FixingStateReceiver extends BroadcastReceiver {

        WeakReference<Activity> activityRef;

        public FixingStateReceiver(final Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(activityRef.get() != null) PurchaseManager.setFixing(intent.getBooleanExtra("isFixing", false), activityRef.get());
        }
    }
}
