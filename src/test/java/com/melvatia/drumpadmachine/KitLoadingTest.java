/*
 * Checks three ways kits and settings reach the pads: a preset folder laid out as a finished
 * download, JSON written by the current preset's toJson, and a kept tempo. Each test starts from a
 * full app launch through AppProcess. installPreset copies stub files into the folder given by
 * AppDialogs.getPresetDir and adds the preset_downloaded marker; after that the preset can be
 * loaded by broadcast or by PadSoundManager.loadPreset. Playback is checked through EngineProbe's
 * sound pool shadow, and analytics through the tracker's recorded hits.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.Tracker;
import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KitLoadingTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = AppProcess.launch();
    }

    /**
     * Puts preset 31 of the content server's folder where a finished download leaves it.
     */
    static File installPreset(Context context, String presetId) throws Exception {
        File dir = AppDialogs.getPresetDir(context, presetId);
        dir.mkdirs();
        // listFiles returns null when there is no stub folder for the id, and Files.copy without
        // replace options throws if the file already exists, so each id can be installed only once
        // per test.
        for (File f : new File("stubs/content/presets/id/" + presetId).listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        // The empty preset_downloaded file marks the folder as a finished download.
        new File(dir, "preset_downloaded").createNewFile();
        return dir;
    }

    @Test
    public void aDownloadedPresetLoadsFromItsFolderAndItsOpeningIsReported() throws Exception {
        File dir = installPreset(activity, "31");
        // The load is sent only once presets_config exists in the files folder; Waits.until
        // returns false if it never appears.
        assertTrue(Waits.until(() -> new File(activity.getFilesDir(), "presets_config").exists()));

        // logOpen asks for the opening to be reported, which the tracker check below finds as the
        // last hit.
        Intent load = new Intent("load-preset").putExtra("presetId", "31").putExtra("logOpen", true);
        Waits.broadcast(activity, load);

        assertEquals("31", PadSoundManager.getCurrentPresetId());
        assertEquals(1, PadSoundManager.getPadButton(1).getColorNum());
        // Colour number -1 marks a pad the preset leaves empty, as with pad 5 here.
        assertEquals(-1, PadSoundManager.getPadButton(5).getColorNum());
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
        // Pad 0 plays pad_1.wav from the preset folder, and a loop value of -1 means the sound
        // pool repeats it until it is stopped.
        assertEquals(-1, EngineProbe.sounds().getPathPlaybacks(new File(dir, "pad_1.wav").getPath()).get(0).loop);
        Tracker tracker = DrumPadMachineApplication.getInstance().getTracker();
        Map<String, String> last = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("open_preset", last.get("&ea"));
        assertEquals("Night Bass", last.get("&el"));
        // The interstitial request count in prefs must read 2 after this launch and load.
        assertEquals(2, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("interstitial_request_count", 0));
    }

    @Test
    public void aKitWrittenByToJsonOpensAsTheSameKit() throws Exception {
        File dir = installPreset(activity, "32");
        PadSoundManager.loadPreset(activity, "32");
        // Changed before writing, so the JSON carries a value that differs from the preset's own.
        PadSoundManager.setPadChokeGroup(3, 2);
        JSONObject written = PadSoundManager.getCurrentPreset().toJson(true);
        // Key "1" of files is the sample pad 0 plays, as the tap below shows. Its volume of 100 on
        // the 0 to 127 scale becomes 100 / 127 ≈ 0.787 as the sound pool volume.
        written.getJSONObject("files").getJSONObject("1").put("volume", 100);

        // Loading the default kit first means the checks below can pass only if openPreset brings
        // the written kit back.
        PadSoundManager.loadPreset(activity, AppHelper.DEFAULT_PRESET_ID);
        PadSoundManager.openPreset(activity, written, false, false);

        // A second toJson must give exactly the same text, so every field written is read back and
        // nothing is added.
        assertEquals(written.toString(), PadSoundManager.getCurrentPreset().toJson(true).toString());
        assertEquals(2, PadSoundManager.getPadChokeGroup(3));
        // Stop on release for pad 4 is not set by the test; it comes from preset 32's own files.
        assertTrue(PadSoundManager.isPadStopOnRelease(4));
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(0));
        assertEquals(100 / 127f, EngineProbe.sounds().getPathPlaybacks(new File(dir, "pad_1.wav").getPath()).get(0).leftVolume, 0.001f);
    }

    @Test
    public void aTempoChangeIsAppliedAndKept() {
        Intent bpm = new Intent("BROADCAST_EVENT_BPM_CHANGED").putExtra("bpm", 100);
        Waits.broadcast(activity, bpm);
        // The tempo reaches the prefs file under BPM only after the scene state is saved.
        PadSoundManager.saveSceneState();
        assertEquals(100, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("BPM", 0));
    }
}
