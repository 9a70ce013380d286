/*
 * Robolectric tests of the dev preset editor in MainActivity. A preset result with presetId -1
 * loads the dev preset, and the buttons under dev_preset_control switch pad-editing modes: each
 * button is clicked once to enter its mode, a pad is tapped to apply it, and the button is clicked
 * again to leave. Effects are checked through PadSoundManager, the preset's JSON, the engine probe
 * and the files written on export and on stop.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DevPresetTest {

    @Test
    public void theDevPresetTakesPickedSamplesAndPadSettingsAndIsKeptAndExported() throws Exception {
        ActivityController<MainActivity> controller = AppProcess.start();
        MainActivity activity = controller.get();
        // The result MainActivity gets back when a preset is picked; presetId -1 selects the dev
        // preset.
        activity.onActivityResult(7861, Activity.RESULT_OK, new Intent().putExtra("presetId", "-1"));
        assertTrue(PadSoundManager.isDevPresetLoaded());
        ViewGroup devButtons = activity.findViewById(R.id.dev_preset_control);

        // sample mode: a tap on a pad opens the sample list; the one picked loads into the pad
        File sample = new File(PickSampleActivity.getSamplesDir(), "clap.wav");
        // The samples folder may not exist yet; a copy of a bundled wav is put there so the picker
        // has one row to offer.
        sample.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/raw/chill_step_a_perc_01.wav").toPath(), sample.toPath());
        devButtons.getChildAt(0).performClick();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
        // In sample mode a tap opens PickSampleActivity for a result instead of playing the pad.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickSampleActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric does not run the started screen, so the picker is built from the recorded
        // intent, its first row is clicked, and its result is handed back with receiveResult.
        PickSampleActivity picker = Robolectric.buildActivity(PickSampleActivity.class, pick.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Leaving sample mode makes the next tap play the pad, which must now sound the picked
        // file.
        devButtons.getChildAt(0).performClick();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
        assertTrue(EngineProbe.sounds().wasPathPlayed(sample.getPath()));

        // touch, loop and colour modes change the pad and the kit
        for (int mode : new int[]{1, 2, 3}) {
            devButtons.getChildAt(mode).performClick();
            PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
            devButtons.getChildAt(mode).performClick();
        }
        // Pad index 0 is stored under the key "1" in the preset's files.
        JSONObject pad = PadSoundManager.getCurrentPreset().toJson(false).getJSONObject("files").getJSONObject("1");
        assertEquals(sample.getPath(), pad.getString("filename"));
        assertEquals("1", pad.getString("stopOnRelease"));
        assertTrue(pad.getBoolean("looped"));
        assertEquals("purple", pad.getString("color"));
        assertEquals(1, PadSoundManager.getPadButton(0).getColorNum());

        // choke mode: the dialog's OK sets the group
        devButtons.getChildAt(4).performClick();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted before the choke group is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, PadSoundManager.getPadChokeGroup(0));

        // export shares the preset JSON; a stop keeps the dev preset
        devButtons.getChildAt(5).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Export shares through a chooser and writes the preset JSON to the external cache;
        // stopping the screen writes it again to the files directory, where choke group 3 must be
        // kept.
        assertTrue(new File(activity.getExternalCacheDir(), "dev_preset.json").exists());
        controller.pause().stop();
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(new File(activity.getFilesDir(), "dev_preset.json").toPath())));
        assertEquals(3, kept.getJSONObject("files").getJSONObject("1").getInt("choke"));
    }

    @Test
    public void theChokeDialogOpensAtThePadsGroupSoOkAloneKeepsIt() {
        MainActivity activity = AppProcess.launch();
        activity.onActivityResult(7861, Activity.RESULT_OK, new Intent().putExtra("presetId", "-1"));
        // Group 7 is set before the dialog opens, so the picker must start at 7 and OK alone keeps
        // it.
        PadSoundManager.setPadChokeGroup(4, 7);
        ((ViewGroup) activity.findViewById(R.id.dev_preset_control)).getChildAt(4).performClick();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(4));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(7, ((NumberPicker) dialog.findViewById(R.id.numberPicker)).getValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, PadSoundManager.getPadChokeGroup(4));
    }
}
