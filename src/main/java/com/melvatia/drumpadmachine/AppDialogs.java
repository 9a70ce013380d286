/*
 * Groups the app's shared helpers as static methods: analytics hits, store links, alert dialogs,
 * file reading and the presets config. The presets config lives in files/presets_config.
 * getPresetsConfig reads it, and getPresetConfig, onPresetsConfigLoaded and markPresetsSeen build
 * on that read. The seen preset ids and the new-presets count are kept in the "prefs" shared
 * preferences under seen_presets and new_presets_count. Each recount is announced with a local
 * "new-presets-updated" broadcast. A push handler can download a fresh config and then recount,
 * and it can also open the Info Dialog screen with a file named after the push's infoDialogURL.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import drum.adsmediator.helper.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared helpers of the app's screens: dialogs, store links, analytics, the presets config and
 * push handling.
 */
public abstract class AppDialogs {

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * One deferred action built by createPushHandler; nothing happens until handle() is called.
     */
    public interface PushHandler {
        void handle();
    }

    /**
     * Kit colour numbers 0 to 4, as PadButton draws them.
     */
    private static final String[] COLOR_NAMES = {"blue", "purple", "green", "yellow", "red"};

    /**
     * A byte outside 0 to 4, including the -1 from colorFromString, gives "none"; for example, 2
     * gives "green".
     */
    public static String colorToString(byte color) {
        return color >= 0 && color < COLOR_NAMES.length ? COLOR_NAMES[color] : "none";
    }

    /**
     * The reverse of colorToString; an unknown name gives -1, no colour.
     */
    public static byte colorFromString(String name) {
        // Linear search over the five names; equals is called on the array's string, so a null
        // name matches none and the result is -1.
        for (byte i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(name)) return i;
        }
        return -1;
    }

    // ---- analytics ----

    public static void trackEvent(String action, String label, long value, String category) {
        // The keys are Google Analytics hit parameters: &t is the hit type, &ec the category, &ea
        // the action, &el the label and &ev the value. The value is sent as decimal text, so 5
        // becomes "5".
        HashMap<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        hit.put("&ev", Long.toString(value));
        DrumPadMachineApplication.getInstance().getTracker().send(hit);
    }

    /**
     * Same event shape as trackEvent, but sent to Firebase Analytics: the action becomes the event
     * name and the other fields go in the parameter bundle.
     */
    public static void reportEvent(String action, String label, long value, String category) {
        Bundle params = new Bundle();
        params.putString("label", label);
        params.putLong("value", value);
        params.putString("category", category);
        FirebaseAnalytics.getInstance(DrumPadMachineApplication.getInstance()).logEvent(action, params);
    }

    static void trackScreen(DrumPadMachineApplication application, String screenName) {
        Tracker tracker = application.getTracker();
        // The screen name is set on the tracker first, so the screenview hit sent next carries it,
        // and so do later hits from this tracker.
        tracker.setScreenName(screenName);
        HashMap<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        tracker.send(hit);
    }

    // ---- store pages and links ----

    /**
     * Opens the store app's page, or the web page when no store app answers the market link.
     */
    static void openMarket(String marketUrl, String webUrl, Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // resolveActivity returns null when no installed app handles the market link; starting
        // that intent anyway would throw ActivityNotFoundException, so the web page is opened
        // instead.
        if (market.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(market);
        else
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }

    static void rateApp(Activity activity) {
        // Rating always opens the page that MarketLinks.openDubstepMarket opens.
        MarketLinks.openDubstepMarket(activity);
    }

    /**
     * The icon resource id is stored as its decimal text because the entry map holds only strings.
     */
    static void addPromoEntry(ArrayList<HashMap<String, String>> entries, String name, int iconRes) {
        HashMap<String, String> entry = new HashMap<>();
        entry.put("name", name);
        entry.put("pic", Integer.toString(iconRes));
        entries.add(entry);
    }

    static void addMarketLink(Activity activity, MenuAdapter adapter, String packageName) {
        // Links must be added in the same order as their rows, so that
        // MenuAdapter.getLink(position) returns the package of the row that was tapped.
        adapter.addLink(packageName);
    }

    /**
     * The store page of one of the studio's apps, through the link MarketLinks builds for it.
     */
    static void openAppPage(Activity activity, String packageName) {
        // The four known packages go to their own MarketLinks opener; any other package gets a
        // market link and a web fallback built from its id through openMarket.
        switch (packageName) {
            case "com.melvatia.drumpadmachine":
                MarketLinks.openDpmMarket(activity);
                break;
            case "com.melvatia.clubdrumpadmachine":
                MarketLinks.openClubMarket(activity);
                break;
            case "com.melvatia.trapdrumpadmachine":
                MarketLinks.openTrapMarket(activity);
                break;
            case "com.melvatia.pianovoice":
                MarketLinks.openPianoVoiceMarket(activity);
                break;
            default:
                openMarket("market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName, activity);
        }
    }

    // ---- dialogs ----

    /**
     * An alert with the given texts, shown on the UI thread whatever thread asks; -1 leaves out
     * the icon or the negative button. With reportResult, the answer comes back to
     * MainActivity.onActivityResult under requestCode.
     */
    static void showDialog(final Activity activity, final int title, final int message, final int icon, final int positive,
                           final int negative, final boolean reportResult, final int requestCode) {
        // AlertDialog must be built and shown on the UI thread; posting through runOnUiThread lets
        // callers on any thread use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
                if (icon != -1) builder.setIcon(icon);
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is delivered by calling onActivityResult directly, not
                        // through the framework. For other activities, or without reportResult,
                        // the button only closes the dialog.
                        if (reportResult && activity instanceof MainActivity)
                            ((MainActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                });
                if (negative != -1) {
                    builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (reportResult && activity instanceof MainActivity)
                                ((MainActivity) activity).onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    // ---- network and files ----

    static boolean isOnline(Context context) {
        return !NetworkChecker.isOffline(context);
    }

    public static String readFile(File file) throws IOException {
        // try-with-resources closes the stream whether reading succeeds or throws.
        try (FileInputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 4096-byte chunks until read returns -1, then decodes all the bytes at once as
        // UTF-8, so a multi-byte character split between two chunks still decodes correctly.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static String fileNameFromUrl(String url) {
        // With no slash, lastIndexOf gives -1, so the whole string comes back. "a/b/info.json"
        // gives "info.json", and a trailing slash gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---- presets ----

    /**
     * Where a preset's download is extracted; the folder of all presets is made when missing.
     */
    public static File getPresetDir(Context context, String presetId) {
        File presets = new File(context.getFilesDir(), "presets");
        // mkdirs makes files/presets when it is absent and only returns false when it already
        // exists; the preset's own folder is not created here.
        presets.mkdirs();
        return new File(presets, presetId);
    }

    /**
     * The default preset, or a downloaded one that PresetUnzipper marked complete.
     */
    public static boolean isPresetAvailable(String presetId) {
        // The default preset needs no file check. Any other preset counts as available only once a
        // "preset_downloaded" file exists in its folder.
        return AppHelper.isDefaultPreset(presetId)
                || new File(getPresetDir(DrumPadMachineApplication.getInstance(), presetId), "preset_downloaded").exists();
    }

    /**
     * The presets of the downloaded config (files/presets_config); empty when there is none.
     */
    static JSONArray getPresetsConfig(Context context) {
        try {
            // A missing file and unparsable JSON both end in an empty array, so callers cannot
            // tell them apart and simply see no presets.
            return new JSONArray(readFile(new File(context.getFilesDir(), "presets_config")));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    static JSONObject getPresetConfig(Context context, String presetId) throws JSONException {
        JSONArray presets = getPresetsConfig(context);
        for (int i = 0; i < presets.length(); i++) {
            // The first entry whose "id" equals presetId is returned.
            if (presetId.equals(presets.getJSONObject(i).optString("id"))) return presets.getJSONObject(i);
        }
        // A preset that is not found is reported as a JSONException, so callers handle a missing
        // preset and a malformed config through the same catch.
        throw new JSONException("preset " + presetId + " is not in the presets config");
    }

    /**
     * Counts the config's presets that were not seen before and tells the new-presets marker.
     */
    static void onPresetsConfigLoaded(Context context) {
        // The stored set is only read here, so it is not copied. The default empty set makes every
        // preset count as new on first run.
        Set<String> seen = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getStringSet("seen_presets", new HashSet<String>());
        JSONArray presets = getPresetsConfig(context);
        int count = 0;
        for (int i = 0; i < presets.length(); i++) {
            // For example, config ids a, b and c with seen {a} give a count of 2.
            if (!seen.contains(presets.optJSONObject(i).optString("id"))) count++;
        }
        // The count is stored before the broadcast, and apply updates the in-memory prefs at once,
        // so receivers that call getNewPresetsCount see the new value.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("new_presets_count", count).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new-presets-updated"));
    }

    static int getNewPresetsCount(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("new_presets_count", 0);
    }

    /**
     * Opening the sound packs marks every preset of the config seen.
     */
    static void markPresetsSeen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Copied because a set returned by getStringSet must not be modified in place; saving a
        // changed copy is also what makes the pref actually update.
        Set<String> seen = new HashSet<>(prefs.getStringSet("seen_presets", new HashSet<String>()));
        JSONArray presets = getPresetsConfig(context);
        for (int i = 0; i < presets.length(); i++) seen.add(presets.optJSONObject(i).optString("id"));
        prefs.edit().putStringSet("seen_presets", seen).apply();
        // apply has already updated the in-memory prefs, so this recount finds every config id
        // seen, stores 0 and broadcasts it.
        onPresetsConfigLoaded(context);
    }

    // ---- push ----

    /**
     * openApp only brings the app up; promoteApp and showInfoDialog show the Info Dialog screen
     * with the file that infoDialogURL named; downloadPresetsConfig fetches the presets config.
     */
    static PushHandler createPushHandler(final JSONObject data, final Activity activity) {
        return new PushHandler() {
            @Override
            public void handle() {
                // Without an "action" field the push is treated as openApp, which needs no work in
                // this handler.
                String action = data.optString("action", "openApp");
                // The config download is independent of the action, so one push can both refresh
                // the presets and show a screen.
                if (data.optBoolean("downloadPresetsConfig", false)) {
                    final Context context = activity.getApplicationContext();
                    new PresetConfigDownloader(context, AppHelper.getPresetsConfigUrl(),
                            context.getFilesDir() + "/presets_config", true,
                            new PresetConfigDownloader.DownloadListener() {
                                @Override
                                public void onDownloadFinished(int code) {
                                    // The recount runs whatever code the download ended with and
                                    // reads whatever file is then at presets_config.
                                    onPresetsConfigLoaded(context);
                                }
                            }).execute();
                }
                if (action.equals("promoteApp") || action.equals("showInfoDialog")) {
                    Bundle info = new Bundle();
                    // The dialog file is looked up in the app's files folder by the last path
                    // segment of infoDialogURL. With no URL, the path is the files folder followed
                    // by "/".
                    info.putString("file", activity.getFilesDir() + "/" + fileNameFromUrl(data.optString("infoDialogURL", "")));
                    if (action.equals("promoteApp")) info.putString("package", data.optString("package"));
                    // Type 10 is the Info Dialog screen; "file" and "package" are the keys
                    // InnerScreenActivity.showInfoDialog reads from its data bundle.
                    MainActivity.startScreen((byte) 10, -1, activity, info, null);
                }
            }
        };
    }
}
