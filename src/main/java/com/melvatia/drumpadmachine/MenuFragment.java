/*
 * Builds the drawer's ListView from a byte mode, which has to be set before the view is created,
 * and routes taps by that same mode. Main-menu taps map a row position into the MenuItems array
 * given to setItems. They then switch the drawer to another mode, open an inner screen, or start
 * an outside intent. Sound-pack and record taps index into lists filled in the same order as their
 * adapters' rows. Presets already on the device are loaded by a local broadcast, and the others
 * are handed to the download popup.
 */
package com.melvatia.drumpadmachine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's list. Its mode picks what it shows: 0 the main menu, 1 the sound packs, 2 the
 * records, 6 the studio's other apps.
 */
public class MenuFragment extends Fragment {

    /**
     * Main-menu rows follow the array given to setItems, not this declaration order.
     */
    enum MenuItems {
        OPEN_PRESET, OPEN_RECORDS, PITCH, VIDEO, FACEBOOK, VK, MORE_APPS, SETTINGS, CONTACT_US
    }

    /**
     * Read in onCreateView and again on each tap, so a later change also reroutes taps on the list
     * already shown.
     */
    private byte mode = 0;
    private MenuItems[] items;
    private ListView list;
    /**
     * Preset ids of the sound packs list, and record files of the records list, by position.
     */
    private final List<JSONObject> presets = new ArrayList<>();
    private final List<File> records = new ArrayList<>();

    void setMode(byte mode) {
        this.mode = mode;
    }

    byte getMode() {
        return mode;
    }

    void setItems(MenuItems[] items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setBackgroundColor(Color.rgb(32, 32, 32));
        final MainActivity activity = (MainActivity) getActivity();
        switch (mode) {
            case 0:
                list.setAdapter(AppHelper.createMenuAdapter(activity, this));
                break;
            case 1:
                // Done before the labels are built, so the new-presets count drops to 0 as soon as
                // this list opens.
                AppDialogs.markPresetsSeen(activity);
                list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, presetLabels()));
                break;
            case 2:
                // Without the storage permission the list gets no adapter here; reloadRecords can
                // fill it later through getRecordsContainer, and 176 is the request code the
                // permission result comes back with.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    reloadRecords(list);
                else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 176);
                break;
            case 6:
                list.setAdapter(AppHelper.createAppsAdapter(activity));
                break;
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(activity, position);
            }
        });
        // The fresh main menu put back after the drawer closes is not a screen the user sees.
        if (((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT))
            AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), MainActivity.getScreenName(mode));
        return list;
    }

    private void onEntryClick(MainActivity activity, int position) {
        switch (mode) {
            case 0:
                // position indexes items, so that array must match the rows of the main-menu
                // adapter one for one.
                openMainEntry(activity, items[position]);
                break;
            case 1:
                openPreset(activity, presets.get(position));
                break;
            case 2:
                PadSoundManager.playRecord(records.get(position));
                activity.closeDrawer();
                break;
            case 6:
                // The package comes from the MenuAdapter's link list, so links must have been
                // added in row order.
                AppDialogs.openAppPage(activity, ((MenuAdapter) list.getAdapter()).getLink(position));
                break;
        }
    }

    private void openMainEntry(MainActivity activity, MenuItems item) {
        switch (item) {
            case OPEN_PRESET:
                activity.showMenu((byte) 1, false);
                break;
            case OPEN_RECORDS:
                activity.showMenu((byte) 2, false);
                break;
            case PITCH:
                activity.closeDrawer();
                activity.setControlMode((byte) 1);
                break;
            case VIDEO:
                // Types 7 and 3 are the values InnerScreenActivity shows as Video Feed and
                // Settings.
                activity.openScreenForResult((byte) 7, -1);
                break;
            case FACEBOOK:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                break;
            case VK:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/")));
                break;
            case MORE_APPS:
                activity.showMenu((byte) 6, false);
                break;
            case SETTINGS:
                activity.openScreenForResult((byte) 3, -1);
                break;
            case CONTACT_US:
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@studio.example")));
                break;
        }
    }

    /**
     * The default preset first, then the config's; each tells whether it is downloaded.
     */
    private List<String> presetLabels() {
        presets.clear();
        List<String> labels = new ArrayList<>();
        try {
            // The default preset is built by hand at position 0 and named by the first entry of
            // getPresetNames, so it is listed even when there is no config.
            presets.add(new JSONObject().put("id", AppHelper.DEFAULT_PRESET_ID).put("name", AppHelper.getPresetNames()[0]));
        } catch (org.json.JSONException e) {
            // The checked exception of put is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        JSONArray config = AppDialogs.getPresetsConfig(getActivity());
        for (int i = 0; i < config.length(); i++) {
            // Config entries with the default id are skipped so that the default preset is not
            // listed twice.
            if (!AppHelper.isDefaultPreset(config.optJSONObject(i).optString("id"))) presets.add(config.optJSONObject(i));
        }
        for (JSONObject preset : presets) {
            boolean available = AppDialogs.isPresetAvailable(preset.optString("id"));
            // Presets not yet available get the to_download text appended to their name.
            labels.add(preset.optString("name") + (available ? "" : getString(R.string.to_download)));
        }
        return labels;
    }

    private void openPreset(MainActivity activity, JSONObject preset) {
        String presetId = preset.optString("id");
        // Availability is checked again when the entry is tapped, so a pack downloaded since the
        // list was built loads directly.
        if (AppDialogs.isPresetAvailable(presetId)) {
            Intent load = new Intent("load-preset");
            load.putExtra("presetId", presetId);
            load.putExtra("logOpen", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(load);
        } else {
            Intent download = new Intent(activity, DownloadingPresetPopup.class);
            download.putExtra("presetId", presetId);
            download.putExtra("presetVersion", preset.optString("version"));
            download.putExtra("samplesDir", AppDialogs.getPresetDir(activity, presetId).getPath());
            // 24 samples are assumed when the config entry has no "samples" field, and the version
            // is "" when it has no "version" field.
            download.putExtra("samplesAmount", preset.optInt("samples", 24));
            download.putExtra("logOpen", true);
            activity.startActivity(download);
        }
        // The drawer closes in both cases.
        activity.closeDrawer();
    }

    ViewGroup getRecordsContainer() {
        return list;
    }

    /**
     * Lists the records, newest first.
     */
    void reloadRecords(ViewGroup container) {
        // Cleared first so that a reload does not append the same files again.
        records.clear();
        // records and names are filled in the same order, so the position of a tap picks the
        // matching file.
        records.addAll(PadSoundManager.listRecords());
        List<String> names = new ArrayList<>();
        for (File record : records) names.add(record.getName());
        ((ListView) container).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
