/*
 * Holds the app's sound state in static fields shared by every screen: one SoundPool, the loaded
 * DrumKit, a PadState per pad index and the stream each pad is playing. bindPadButtons creates the
 * SoundPool and sizes pads and streams to the layout. loadPreset and openPreset put a kit on the
 * pads through applyKit. Hits go through triggerPad, which also feeds the recorder; fades and
 * record playback are timed on one main-thread Handler that stopPlayback clears. Pattern and tick
 * work is passed to the Sequencer, which shares the same pads list.
 */
package com.melvatia.drumpadmachine.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.melvatia.drumpadmachine.AppDialogs;
import com.melvatia.drumpadmachine.AppHelper;
import com.melvatia.drumpadmachine.MainActivity;
import com.melvatia.drumpadmachine.PatternEditor;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's audio engine, shared by every screen: one SoundPool, the current kit and one PadState
 * per pad button. It plays the pads, holds pitch mode and the sequencer, and records performances.
 */
public final class PadSoundManager {

    /**
     * Pitch steps run from -5 to 5, the eleven values that advancePadStep cycles through.
     */
    static final short MIN_PITCH_STEP = -5;
    static final short MAX_PITCH_STEP = 5;
    /**
     * Kit volumes run up to 127.
     */
    private static final float MAX_VOLUME = 127f;
    /**
     * Five steps of 20 ms make up the 100 ms fade of startPadFade.
     */
    private static final int FADE_STEPS = 5;
    private static final int FADE_STEP_MS = 20;
    /**
     * One MiB, 1,048,576 bytes, of free space is needed before toggleRecord starts a recording.
     */
    static final long MIN_RECORD_SPACE = 1024 * 1024;

    /**
     * Created by the first bindPadButtons and kept afterwards; triggerPad returns quietly while it
     * is still null.
     */
    static SoundPool soundPool;
    private static Context context;
    private static DrumKit currentPreset;
    /**
     * A preset opened for one session only is not kept as the scene's preset.
     */
    private static boolean singleSession;
    /**
     * Only grows, one entry per pad index, and is the same list the sequencer reads.
     */
    private static final ArrayList<PadState> pads = new ArrayList<>();
    private static ArrayList<PadButton> padButtons = new ArrayList<>();
    static final Sequencer sequencer = new Sequencer();
    /**
     * streams[i] is the SoundPool stream id of pad i's current sound, or 0 when nothing is
     * playing; it is kept at least as long as pads.
     */
    private static int[] streams = new int[0];
    private static int tempo = 120;
    private static boolean pitchMode;
    private static int selectedPad = -1;
    /**
     * Runs fade steps and record playback hits on the main thread; stopPlayback clears every
     * pending callback on it at once.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static boolean recording;
    private static long recordStart;
    /**
     * Hits of the current recording, replaced at each start and written out by saveRecord.
     */
    private static JSONArray recordHits;

    static {
        // Gives the sequencer the very list of PadState objects used here, so steps set through
        // either side are seen by both.
        sequencer.pads = pads;
        sequencer.setTempo(tempo);
    }

    private PadSoundManager() {
    }

    // ---- pads and kit ----

    /**
     * Hands the engine the pad views of a new layout, one PadState each, and redraws them.
     */
    public static void bindPadButtons(ArrayList<PadButton> buttons) {
        padButtons = buttons;
        // Takes the application context from the first button, so the list must not be empty.
        context = buttons.get(0).getContext().getApplicationContext();
        sequencer.context = context;
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(16)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
        }
        while (pads.size() < buttons.size()) pads.add(new PadState(pads.size()));
        // pads has just grown to at least the button count and never shrinks. copyOf widens
        // streams with zeros, meaning no stream, and keeps the ids already running.
        if (streams.length < pads.size()) streams = Arrays.copyOf(streams, pads.size());
        ArrayList<WeakReference<PadButton>> refs = new ArrayList<>();
        for (PadButton b : buttons) refs.add(new WeakReference<>(b));
        // The sequencer holds the buttons only weakly, so it does not keep an old layout's views
        // alive.
        sequencer.padButtons = refs;
        refreshAllPads();
    }

    public static boolean isSoundPoolReady() {
        return soundPool != null && currentPreset != null;
    }

    public static DrumKit getCurrentPreset() {
        return currentPreset;
    }

    public static String getCurrentPresetId() {
        return currentPreset == null ? null : currentPreset.getId();
    }

    public static boolean isDevPresetLoaded() {
        return "-1".equals(getCurrentPresetId());
    }

    /**
     * The default preset from resources, the dev preset "-1" from its saved file, or a downloaded
     * preset from the description (preset.json) in its folder.
     */
    public static void loadPreset(Context ctx, String presetId) {
        context = ctx.getApplicationContext();
        // Built-in ids are tried first, then the dev id "-1", then a downloaded preset's folder.
        if (Arrays.asList(AppHelper.getPresetIds()).contains(presetId)) {
            applyKit(AppHelper.createPreset(presetId));
        } else if ("-1".equals(presetId)) {
            File saved = new File(context.getFilesDir(), "dev_preset.json");
            try {
                applyKit(kitFromJson(new JSONObject(AppDialogs.readFile(saved)), context.getFilesDir()));
            } catch (IOException | JSONException e) {
                // A missing or unreadable dev file still gives an empty dev kit with one slot per
                // pad.
                applyKit(new DrumKit("Dev preset", "-1", pads.size()));
            }
        } else {
            File dir = AppDialogs.getPresetDir(context, presetId);
            try {
                applyKit(kitFromJson(new JSONObject(AppDialogs.readFile(new File(dir, "preset.json"))), dir));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A broken downloaded preset leaves the current kit and singleSession as they
                // were.
                return;
            }
        }
        // Any kit loaded here becomes the one saveSceneState keeps for the scene.
        singleSession = false;
    }

    /**
     * Loads the preset and reports its opening, which also counts towards an interstitial.
     */
    public static void reportPresetOpen(MainActivity activity, String presetId, String presetName) {
        loadPreset(activity, presetId);
        AppDialogs.trackEvent("open_preset", presetName, 0L, "user_action");
        activity.maybeShowInterstitial();
    }

    /**
     * Opens a kit from its description, the JSON that DrumKit.toJson writes; file names are in
     * the preset's folder.
     */
    public static void openPreset(Context ctx, JSONObject description, boolean forSingleSession, boolean logOpen) throws JSONException {
        context = ctx.getApplicationContext();
        String id = description.getString("id");
        applyKit(kitFromJson(description, AppDialogs.getPresetDir(context, id)));
        singleSession = forSingleSession;
        if (logOpen) AppDialogs.trackEvent("open_preset", description.optString("name"), 0L, "user_action");
    }

    /**
     * Pads are keyed "1" to "n" under files; the kit's size is the number of keys and index i
     * reads key i+1, so a gap in the numbering throws JSONException. A filename starting with "/"
     * is used as it is, and others are taken inside dir: "kick.wav" with dir presets/7 gives
     * presets/7/kick.wav. A missing volume defaults to 125 and a missing tempo to 120.
     */
    static DrumKit kitFromJson(JSONObject description, File dir) throws JSONException {
        JSONObject files = description.getJSONObject("files");
        int size = files.length();
        String[] paths = new String[size];
        byte[] colors = new byte[size];
        boolean[] stopOnRelease = new boolean[size];
        boolean[] looped = new boolean[size];
        int[] chokes = new int[size];
        int[] volumes = new int[size];
        Arrays.fill(volumes, 125);
        for (int i = 0; i < size; i++) {
            JSONObject pad = files.getJSONObject(Integer.toString(i + 1));
            String name = pad.optString("filename", null);
            if (name != null) paths[i] = name.startsWith("/") ? name : new File(dir, name).getPath();
            colors[i] = AppDialogs.colorFromString(pad.optString("color"));
            // stopOnRelease is stored as the string "1", unlike looped, which is read as a JSON
            // boolean.
            stopOnRelease[i] = "1".equals(pad.optString("stopOnRelease"));
            looped[i] = pad.optBoolean("looped");
            chokes[i] = pad.optInt("choke");
            volumes[i] = pad.optInt("volume", volumes[i]);
        }
        return new DrumKit(description.optString("name"), description.getString("id"), paths, colors, stopOnRelease,
                looped, chokes, volumes, description.optInt("tempo", 120));
    }

    /**
     * Puts a kit on the pads: the old samples go, each pad within the kit's size loads its own.
     */
    private static void applyKit(DrumKit kit) {
        // Stopping first leaves no stream playing a sample that is about to be unloaded.
        stopPlayback();
        for (PadState pad : pads) {
            if (pad.getSampleId() != 0) soundPool.unload(pad.getSampleId());
        }
        currentPreset = kit;
        for (int i = 0; i < pads.size(); i++) {
            PadState pad = pads.get(i);
            String path = null;
            int sampleId = 0;
            // Pads beyond the kit's size, and files that do not exist, end with sample id 0 and
            // count as empty.
            if (i < kit.getSize()) {
                if (kit.isNoFiles()) {
                    if (kit.getSampleId(i) != 0) sampleId = soundPool.load(context, kit.getSampleId(i), 1);
                } else {
                    path = kit.getFile(i);
                    if (path != null && new File(path).exists()) sampleId = soundPool.load(path, 1);
                }
            }
            pad.setSample(i, sampleId);
            // Every pad's pitch goes back to step 0 with a new kit.
            pad.setPitchStep((short) 0);
            pad.setHasSample(sampleId != 0);
            // Only file-based kits name the sample on the button.
            if (sampleId != 0 && path != null && getPadButton(i) != null) getPadButton(i).setSampleName(new File(path).getName());
        }
        refreshAllPads();
    }

    public static void unloadPadSound(int padNum) {
        PadState pad = pads.get(padNum);
        if (pad.getSampleId() != 0) soundPool.unload(pad.getSampleId());
        pad.setSample(padNum, 0);
        pad.setHasSample(false);
    }

    public static void loadPadSound(int padNum, String path) {
        PadState pad = pads.get(padNum);
        pad.setSample(padNum, soundPool.load(path, 1));
        pad.setSampleName(padNum, new File(path).getName());
        pad.setHasSample(true);
        refreshAllPads();
    }

    /**
     * Keeps the dev preset, with its sample paths, for the next load of "-1".
     */
    public static void saveDevPreset(Context ctx) {
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "dev_preset.json"))) {
            // Written as UTF-8 and replaces any earlier dev file; failures are only logged.
            out.write(currentPreset.toJson(false).toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads with a sample show their kit colour, the others show inactive.
     */
    public static void refreshAllPads() {
        for (int i = 0; i < padButtons.size(); i++) {
            PadButton button = padButtons.get(i);
            // -1 marks a pad that has no colour: no kit is loaded, the pad is outside the kit, or
            // it has no sample. A kit colour below zero also shows as inactive.
            byte color = currentPreset != null && i < currentPreset.getSize() && pads.get(i).hasSample() ? currentPreset.getColor(i) : -1;
            if (color >= 0) {
                button.applyColor(color, false);
            } else {
                button.setColorNum((byte) -1);
                button.setBgResources(R.drawable.pad_inactive);
                button.setBackgroundResource(R.drawable.pad_inactive);
            }
            button.invalidate();
        }
    }

    public static PadButton getPadButton(int padNum) {
        // Returns null for any index outside the layout, including -1 for no selection, so callers
        // check the result before using it.
        return padNum >= 0 && padNum < padButtons.size() ? padButtons.get(padNum) : null;
    }

    private static boolean inKit(int padNum) {
        return currentPreset != null && padNum >= 0 && padNum < currentPreset.getSize();
    }

    public static int getPadChokeGroup(int padNum) {
        // 0 means no choke group, which is also the answer for pads outside the kit.
        return inKit(padNum) ? currentPreset.getChoke(padNum) : 0;
    }

    public static void setPadChokeGroup(int padNum, int group) {
        // Needs a loaded kit; this setter and the two below write straight into currentPreset.
        currentPreset.setPadChokeGroup(padNum, group);
    }

    public static boolean isPadStopOnRelease(int padNum) {
        return inKit(padNum) && currentPreset.isStopOnRelease(padNum);
    }

    public static void setPadStopOnRelease(int padNum, boolean stopOnRelease) {
        currentPreset.setPadStopOnRelease(padNum, stopOnRelease);
    }

    public static boolean isPadLooped(int padNum) {
        return inKit(padNum) && currentPreset.isLooped(padNum);
    }

    public static void setPadLooped(int padNum, boolean looped) {
        currentPreset.setPadLooped(padNum, looped);
    }

    /**
     * A dev preset's pad with a sample shows its settings.
     */
    public static boolean isPadEnabled(int padNum) {
        // Pad settings are only enabled while the dev preset "-1" is loaded.
        return isDevPresetLoaded() && padNum < pads.size() && pads.get(padNum).hasSample();
    }

    // ---- playing ----

    /**
     * Plays the pad's sample at its volume and pitch, looped when the kit says so, after cutting
     * the other pads of its choke group. A user's hit is recorded while recording.
     */
    public static void triggerPad(int padNum, boolean byUser) {
        // Returns without sound when no SoundPool exists, the index is outside pads, or the pad
        // has no sample.
        if (soundPool == null || padNum < 0 || padNum >= pads.size() || !pads.get(padNum).hasSample()) return;
        PadState pad = pads.get(padNum);
        int group = getPadChokeGroup(padNum);
        // Group 0 means no group. Otherwise every other pad of the group is cut before this one
        // plays.
        ArrayList<Integer> choked = group > 0 ? currentPreset.getChokeGroup(group) : null;
        if (choked != null) {
            for (int other : choked) {
                if (other != padNum) stopPadStream(other);
            }
        }
        // A retrigger stops the pad's own earlier sound, so one pad plays at most one stream.
        stopPadStream(padNum);
        // The default kit volume of 125 gives 125 / 127, about 0.98, on both channels.
        float volume = currentPreset.getVolume(padNum) / MAX_VOLUME;
        // A loop count of -1 repeats until stopped and 0 plays once; the returned stream id is
        // kept for stopping and fading.
        streams[padNum] = soundPool.play(pad.getSampleId(), volume, volume, 1, isPadLooped(padNum) ? -1 : 0, pad.getPitchRatio());
        if (recording && byUser) {
            // A hit 1500 ms after the start on pad 3 is stored as [1500, 3]. Replayed hits pass
            // byUser false and are not recorded again.
            recordHits.put(new JSONArray().put(SystemClock.uptimeMillis() - recordStart).put(padNum));
        }
    }

    private static void stopPadStream(int padNum) {
        if (streams[padNum] != 0) soundPool.stop(streams[padNum]);
        streams[padNum] = 0;
    }

    /**
     * Fades the pad's sound out over 100 ms, then stops it.
     */
    public static void startPadFade(final int padNum) {
        // The stream is captured now, and each step first checks that the pad still plays it, so a
        // retrigger or stop cancels the rest of the fade.
        final int stream = streams[padNum];
        if (stream == 0) return;
        final float volume = currentPreset.getVolume(padNum) / MAX_VOLUME;
        for (int step = 1; step <= FADE_STEPS; step++) {
            final int done = step;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (streams[padNum] != stream) return;
                    if (done < FADE_STEPS) {
                        // At 20, 40, 60 and 80 ms the volume falls to 4/5, 3/5, 2/5 and 1/5 of the
                        // kit volume; at 100 ms the stream stops.
                        float v = volume * (FADE_STEPS - done) / FADE_STEPS;
                        soundPool.setVolume(stream, v, v);
                    } else {
                        stopPadStream(padNum);
                    }
                }
            }, (long) step * FADE_STEP_MS);
        }
    }

    /**
     * Stops every sound and any record being played back.
     */
    public static void stopPlayback() {
        // Dropping every callback also cancels pending fades and the hits of a record being played
        // back.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < streams.length; i++) stopPadStream(i);
    }

    // ---- pitch mode ----

    public static void enablePitchMode(ArrayList<PadButton> buttons) {
        // Set before the loop because isPadReady only answers true in pitch mode.
        pitchMode = true;
        for (PadButton b : buttons) {
            if (isPadReady(b.getPadNum())) b.setText(Short.toString(getPadStep(b.getPadNum())));
        }
    }

    public static void disablePitchMode(ArrayList<PadButton> buttons) {
        pitchMode = false;
        for (PadButton b : buttons) b.setText("");
    }

    /**
     * In pitch mode a pad with a sample takes taps as pitch steps.
     */
    public static boolean isPadReady(int padNum) {
        return pitchMode && padNum >= 0 && padNum < pads.size() && pads.get(padNum).hasSample();
    }

    /**
     * Steps the pitch up one tenth of the rate, from MAX_PITCH_STEP back round to MIN_PITCH_STEP.
     */
    public static void advancePadStep(int padNum) {
        PadState pad = pads.get(padNum);
        short step = pad.getPitchStep();
        // Steps up by one and wraps: 4 becomes 5, and 5 becomes -5.
        pad.setPitchStep(step >= MAX_PITCH_STEP ? MIN_PITCH_STEP : (short) (step + 1));
    }

    public static short getPadStep(int padNum) {
        return pads.get(padNum).getPitchStep();
    }

    // ---- sequencer ----

    public static void setTempo(int bpm) {
        tempo = bpm;
        sequencer.setTempo(bpm);
        // The new tempo reaches the sequencer and every pad state.
        for (PadState pad : pads) pad.setTempo(bpm);
    }

    /**
     * Starts the ticks again when a latched pad is playing.
     */
    public static void play() {
        // Nothing restarts while sequencer.activeUsers is above zero. Otherwise the sequencer
        // starts at the first playing pad that is not armed.
        if (sequencer.activeUsers > 0) return;
        for (int padIndex : sequencer.getPlayingPads()) {
            if (!pads.get(padIndex).isArmed()) {
                sequencer.play();
                return;
            }
        }
    }

    /**
     * Leaving sequence mode stops the ticks and drops the selection.
     */
    public static void stop() {
        sequencer.stop();
        // The old selection's button is invalidated so it redraws once the selection is cleared.
        int old = selectedPad;
        selectedPad = -1;
        if (getPadButton(old) != null) getPadButton(old).invalidate();
    }

    public static void pauseSequencer() {
        sequencer.stop();
    }

    static void startPadSequence(int padIndex) {
        sequencer.playPad(padIndex);
    }

    static void stopPadSequence(int padIndex) {
        sequencer.stopPad(padIndex);
    }

    public static void stopAllSequences() {
        sequencer.stopAllSequences();
        refreshEditor();
    }

    public static void setPadStep(int padIndex, int step, boolean active) {
        sequencer.setPadStep(padIndex, step, active);
    }

    public static boolean[] getPadSteps(int padIndex) {
        return pads.get(padIndex).getSteps();
    }

    public static void selectPad(int padNum) {
        int old = selectedPad;
        selectedPad = padNum;
        // Both the old and the new button redraw, then the editor follows the new pad.
        if (getPadButton(old) != null) getPadButton(old).invalidate();
        if (getPadButton(padNum) != null) getPadButton(padNum).invalidate();
        refreshEditor();
    }

    private static void refreshEditor() {
        // MainActivity.getPresetData may return null, and then the refresh is skipped.
        PatternEditor editor = MainActivity.getPresetData();
        if (editor != null) editor.refresh();
    }

    public static int getSelectedPad() {
        return selectedPad;
    }

    public static boolean isPadSelected(int padNum) {
        return padNum == selectedPad;
    }

    public static boolean isPadLatched(int padNum) {
        return padNum >= 0 && padNum < pads.size() && pads.get(padNum).isTriggered();
    }

    public static boolean isPadPaused(int padNum) {
        return padNum >= 0 && padNum < pads.size() && pads.get(padNum).isArmed();
    }

    public static void togglePadPause(int padNum) {
        pads.get(padNum).toggleKeepScreenOn();
    }

    static void attachWindow(Window window) {
        sequencer.addWindow(window);
    }

    static void detachWindow(Window window) {
        sequencer.removeWindow(window);
    }

    // ---- scene state ----

    /**
     * Keeps the scene's preset and tempo for a later start or a new process.
     */
    public static void saveSceneState() {
        if (context == null || currentPreset == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        // A single-session preset leaves the id stored earlier in place; the tempo is saved either
        // way.
        if (!singleSession) editor.putString("current_preset", currentPreset.getId());
        editor.putInt("BPM", tempo).apply();
    }

    public static void restoreSceneState() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Needs context, which bindPadButtons, loadPreset or openPreset set. If the saved preset
        // fails to load and no kit was loaded before, the default preset is loaded instead.
        loadPreset(context, prefs.getString("current_preset", AppHelper.DEFAULT_PRESET_ID));
        if (currentPreset == null) loadPreset(context, AppHelper.DEFAULT_PRESET_ID);
        setTempo(prefs.getInt("BPM", 120));
    }

    /**
     * Forgets the kept preset, the patterns and the selection.
     */
    public static void clearSceneState() {
        // Only the kept preset id is removed; the saved tempo stays.
        if (context != null) context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().remove("current_preset").apply();
        sequencer.stopAllSequences();
        selectedPad = -1;
    }

    // ---- recording ----

    public static boolean isRecording() {
        return recording;
    }

    static File getRecordsDir() {
        return new File(Environment.getExternalStorageDirectory(), "DubstepDPM/records");
    }

    /**
     * 1: recording started; 0: stopped and saved; 2: the storage permission is needed; 3: no
     * external storage; 4: not enough free space.
     */
    public static int toggleRecord(Activity activity) {
        // A running recording is stopped and saved before any check; the checks guard only a new
        // start.
        if (recording) {
            recording = false;
            saveRecord();
            return 0;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return 2;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 3;
        File dir = getRecordsDir();
        // The folder is created if missing, so that StatFs can read the free space of its volume.
        dir.mkdirs();
        if (new StatFs(dir.getPath()).getAvailableBytes() < MIN_RECORD_SPACE) return 4;
        recordHits = new JSONArray();
        recordStart = SystemClock.uptimeMillis();
        recording = true;
        return 1;
    }

    /**
     * A record is JSON: the preset's id and the hits, each [milliseconds from the start, pad].
     */
    private static void saveRecord() {
        // The name holds the local time to the second, so names sort in time order; listRecords
        // relies on that to put the newest first.
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json";
        try (FileOutputStream out = new FileOutputStream(new File(getRecordsDir(), name))) {
            JSONObject record = new JSONObject().put("preset", getCurrentPresetId()).put("hits", recordHits);
            out.write(record.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The records, newest first.
     */
    public static List<File> listRecords() {
        File[] files = getRecordsDir().listFiles();
        List<File> records = new ArrayList<>();
        if (files != null) records.addAll(Arrays.asList(files));
        // Reverse path order puts the latest timestamp first.
        Collections.sort(records, Collections.reverseOrder());
        return records;
    }

    /**
     * Plays a record back on its preset: the same pads at the same offsets.
     */
    public static void playRecord(File file) {
        try {
            JSONObject record = new JSONObject(AppDialogs.readFile(file));
            // A record without a preset plays on the current kit; a record made on another preset
            // loads that preset first.
            String preset = record.optString("preset", getCurrentPresetId());
            if (!preset.equals(getCurrentPresetId())) loadPreset(context, preset);
            // Clears hits still pending from an earlier playback, and any fades.
            stopPlayback();
            JSONArray hits = record.getJSONArray("hits");
            for (int i = 0; i < hits.length(); i++) {
                final int padNum = hits.getJSONArray(i).getInt(1);
                // Each hit is posted at its offset from now: [1500, 3] plays pad 3 after 1.5
                // seconds, with byUser false.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerPad(padNum, false);
                    }
                }, hits.getJSONArray(i).getLong(0));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
