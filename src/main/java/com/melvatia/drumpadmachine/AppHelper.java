/*
 * Static app-level configuration for a 12-pad drum machine: it supplies content URLs, the single
 * built-in preset (its id, its name and the DrumKit built from raw audio resources), and the list
 * adapters for the side menu and the promoted-apps list. createPreset, getPresetIds,
 * getPresetNames and isDefaultPreset all key off DEFAULT_PRESET_ID, so the id list, the name list
 * and the kit builder stay in step only while they agree on that value. Both adapters are built
 * the same way: each row is a map with "name" and "pic" keys, which the adapter binds to the
 * R.id.name and R.id.pic views of R.layout.menu_item.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvatia.dubstepdrumpadmachine.R;
import com.melvatia.drumpadmachine.audio.DrumKit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppHelper {

    /**
     * Pad count that sizes every per-pad array createPreset hands to DrumKit, so the twelve
     * resource assignments must cover indices 0 to 11.
     */
    static final int NUM_PADS = 12;

    private static final String VIDEO_FEED_URL_PATTERN = "http://content.example:3600/dubstep_dpm/video_feed.txt";
    private static final String PRESETS_CONFIG_URL_PATTERN = "http://content.example:3600/dubstep_dpm/presets_configs/presets_config_v8.json";
    private static final String BANNERS_CONFIG_URL_PATTERN = "http://content.example:3600/dubstep_dpm/banners_configs/banners_presets_v5.json";

    /**
     * The id that getPresetIds, isDefaultPreset and createPreset use.
     */
    public static String DEFAULT_PRESET_ID = "12";

    public static String[] getPresetIds() {
        return new String[]{DEFAULT_PRESET_ID};
    }

    static String getPresetsConfigUrl() {
        return PRESETS_CONFIG_URL_PATTERN;
    }

    static String getVideoFeedUrl() {
        return VIDEO_FEED_URL_PATTERN;
    }

    static String getBannersConfigUrl() {
        return BANNERS_CONFIG_URL_PATTERN;

    }

    static void onMenuClosed(Activity activity) {

    }

    static void onActivityPaused(Activity activity) {

    }

    /**
     * presetId must be non-null, since equals is called on it.
     */
    static boolean isDefaultPreset(String presetId) {
        return presetId.equals(DEFAULT_PRESET_ID);
    }

    static String getEmptyHint() {
        return "";
    }

    /**
     * One name per id in getPresetIds, in the same order; "Chill Step" is also the name
     * createPreset gives the default kit.
     */
    public static String[] getPresetNames() {
        return new String[]{"Chill Step"};
    }

    /**
     * Fills parallel arrays indexed by pad and passes them to DrumKit with a fixed tempo of 120.
     * Only the default id gets content. Any other id yields a kit with an empty name, every audio
     * resource 0, choke groups and pitch steps 0, and all flags false. presetId must be non-null.
     */
    public static DrumKit createPreset(String presetId) {
        String presetName = "";
        int[] audioResources = new int[NUM_PADS];
        byte[] colorsIds = new byte[NUM_PADS];
        boolean[] isOneShot = new boolean[NUM_PADS];
        boolean[] isLoop = new boolean[NUM_PADS];
        int[] chokeGroup = new int[NUM_PADS];
        int[] pitchSteps = new int[NUM_PADS];
        int bpm = 120;

        if (presetId.equals(DEFAULT_PRESET_ID)) {
            presetName = "Chill Step";

            audioResources[0] = R.raw.chill_step_a_chords_01;
            audioResources[1] = R.raw.chill_step_a_chords_02;
            audioResources[2] = R.raw.chill_step_a_chords_03;
            audioResources[3] = R.raw.chill_step_a_bass_01;
            audioResources[4] = R.raw.chill_step_a_bass_02;
            audioResources[5] = R.raw.chill_step_a_bass_03;
            audioResources[6] = R.raw.chill_step_a_melody_01;
            audioResources[7] = R.raw.chill_step_a_melody_02;
            audioResources[8] = R.raw.chill_step_a_keys_01;
            audioResources[9] = R.raw.chill_step_a_kick_01;
            audioResources[10] = R.raw.chill_step_a_perc_01;
            audioResources[11] = R.raw.chill_step_a_snare_01;

            // Pads 0–2, 3–5 and 6–7 share groups 1, 2 and 3, matching the chords, bass and melody
            // resources above; pads 8–11 get 0.
            chokeGroup[0] = 1;
            chokeGroup[1] = 1;
            chokeGroup[2] = 1;
            chokeGroup[3] = 2;
            chokeGroup[4] = 2;
            chokeGroup[5] = 2;
            chokeGroup[6] = 3;
            chokeGroup[7] = 3;
            chokeGroup[8] = 0;
            chokeGroup[9] = 0;
            chokeGroup[10] = 0;
            chokeGroup[11] = 0;

            // Every pad of the default kit gets colour 0, no one-shot, no loop and a pitch step of
            // 125.
            for (int i = 0; i < NUM_PADS; i++) {
                colorsIds[i] = 0;
                isOneShot[i] = false;
                isLoop[i] = false;
                pitchSteps[i] = 125;
            }
        }

        return new DrumKit(presetName, presetId, audioResources, colorsIds, isOneShot, isLoop,
                chokeGroup, pitchSteps, bpm);
    }


    /**
     * names, icons and items are parallel arrays read by the same index: row i shows names[i] with
     * icons[i], and the fragment maps that row to items[i]. The loop runs over names.length, so
     * icons must be at least as long. A new row must be added to all three arrays at the same
     * position.
     */
    static MenuAdapter createMenuAdapter(Context context, MenuFragment fragment) {
        String[] names = new String[]{context.getString(R.string.sound_packs), context.getString(R.string.records),
                context.getString(R.string.pitch), context.getString(R.string.video_and_tutorials),
                context.getString(R.string.facebook), context.getString(R.string.vk), context.getString(R.string.more_apps),
                context.getString(R.string.settings), context.getString(R.string.contact_us)};

        int[] icons = new int[]{
                R.drawable.icon_open_preset, R.drawable.icon_records, R.drawable.icon_pitch, R.drawable.icon_video,
                R.drawable.icon_facebook, R.drawable.icon_vk, R.drawable.icon_more_apps, R.drawable.icon_settings,
                R.drawable.icon_contact_us};

        MenuFragment.MenuItems[] items = new MenuFragment.MenuItems[]{
                MenuFragment.MenuItems.OPEN_PRESET,
                MenuFragment.MenuItems.OPEN_RECORDS,
                MenuFragment.MenuItems.PITCH,
                MenuFragment.MenuItems.VIDEO,
                MenuFragment.MenuItems.FACEBOOK,
                MenuFragment.MenuItems.VK,
                MenuFragment.MenuItems.MORE_APPS,
                MenuFragment.MenuItems.SETTINGS,
                MenuFragment.MenuItems.CONTACT_US};

        ArrayList<HashMap<String, String>> nameItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> nameItem = new HashMap<String, String>();
            nameItem.put("name", names[i]);
            // Icon resource ids are stored as decimal strings because each row map holds only
            // strings.
            nameItem.put("pic", Integer.toString(icons[i]));
            nameItems.add(nameItem);
        }

        String[] keys = new String[]{"name", "pic"};
        int[] viewIds = new int[]{R.id.name, R.id.pic};

        // The fragment receives the item order before the adapter is built, and row 0 is
        // preselected.
        fragment.setItems(items);
        MenuAdapter menuAdapter = new MenuAdapter(context, nameItems, R.layout.menu_item, keys, viewIds, (byte) 0);
        menuAdapter.setSelection(0);
        return menuAdapter;
    }

    /**
     * Builds four promo rows through AppDialogs.addPromoEntry, then registers four store packages
     * through AppDialogs.addMarketLink in the same order as the rows.
     */
    static MenuAdapter createAppsAdapter(Activity baseActivity) {
        ArrayList<HashMap<String, String>> promoEntries = new ArrayList<HashMap<String, String>>(4);

        AppDialogs.addPromoEntry(promoEntries, baseActivity.getString(R.string.app_name_dpm), R.drawable.icon_dpm);
        AppDialogs.addPromoEntry(promoEntries, baseActivity.getString(R.string.app_name_club_dpm), R.drawable.icon_club_dpm);
        AppDialogs.addPromoEntry(promoEntries, baseActivity.getString(R.string.app_name_trap_dpm), R.drawable.icon_trap_dpm);
        AppDialogs.addPromoEntry(promoEntries, baseActivity.getString(R.string.app_name_piano_voice), R.drawable.icon_piano_voice);

        String[] keys = new String[]{"name", "pic"};
        int[] viewIds = new int[]{R.id.name, R.id.pic};

        MenuAdapter adapter = new MenuAdapter(baseActivity, promoEntries, R.layout.menu_item, keys, viewIds, (byte) 6);

        AppDialogs.addMarketLink(baseActivity, adapter, "com.melvatia.drumpadmachine");
        AppDialogs.addMarketLink(baseActivity, adapter, "com.melvatia.clubdrumpadmachine");
        AppDialogs.addMarketLink(baseActivity, adapter, "com.melvatia.trapdrumpadmachine");
        AppDialogs.addMarketLink(baseActivity, adapter, "com.melvatia.pianovoice");

        return adapter;
    }

    static void bindPresetView(MainActivity mainActivity, AppDialogs.ResultCallback resultCallback) {

    }

    static void clearCache() {

    }

    static void setMenuVisible(MenuFragment mMenuFragment, boolean b) {

    }

    public static boolean isPromoEnabled(Context context, int promoPackageFlag) {
        return false;
    }

    public static void showPromoBanner(Activity baseActivity, JSONObject presetObject, String asset, int anchorResId) {

    }

    static void loadPromoList(Context context, JSONArray promos) {

    }

    static void applyMenuOption(byte option, MenuFragment menuFragment, int index) {
    }

    static void applyConfig(PromoConfig promoConfig, JSONObject rootConfig) {

    }

    static void updateBanner(boolean isOnline, AppDialogs.ResultCallback adResultCallback, BaseActivity baseActivity) {

    }

    static String getBlankText() {
        return "";
    }

    static void onPresetPanelOpened(Activity activity) {

    }

    /**
     * Does nothing for null. Otherwise the activity must be a MainActivity because it is cast, and
     * the application flag is turned off before refreshAds runs.
     */
    public static void resetAppState(Activity baseActivity) {
        if (baseActivity != null) {
            DrumPadMachineApplication.setEnabled(false);
            ((MainActivity) baseActivity).refreshAds();
        }
    }

    static void animateView(View resultView, int resultCode, int requestCode) {

    }

    static void onInnerScreenShown(InnerScreenActivity innerScreenActivity) {

    }

    static void handleResult(Activity activity, Object data) {
    }
}
