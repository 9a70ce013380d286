/*
 * Checks the sequencer mode of the main activity: toggling it swaps the scene pads for the step
 * editor, a tap on a pad selects, pauses or resumes it, a tap on an editor step sets that step for
 * the selected pad and latches the pad, and the ticks play the set steps while moving a playing
 * mark in the editor. Each test launches a fresh activity and starts the real-time clock, and
 * teardown stops every sequence before stopping that clock. The helpers address an editor cell as
 * row step / 4, column step % 4, and read the playing mark from the cell's background color.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SequenceModeTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = AppProcess.launch();
        // Paired with stopRealTimeClock in stopClock, so every test runs with the clock on.
        Waits.startRealTimeClock();
    }

    @After
    public void stopClock() {
        // Sequences are stopped first, while the clock still runs.
        PadSoundManager.stopAllSequences();
        Waits.stopRealTimeClock();
    }

    private void toggle() {
        // Called as a click handler would be, with null as its view argument.
        activity.toggleSequenceMode(null);
        // One second of looper time lets the posted work of the mode switch run before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void theSequenceButtonMovesThePadsBesideTheEditorAndBack() {
        // The first toggle enters sequence mode: scenes hidden, preset editor shown, sequencer
        // header present.
        toggle();
        assertEquals(View.GONE, activity.findViewById(R.id.scenes_container).getVisibility());
        assertTrue(MainActivity.getPresetData().isVisible());
        assertNotNull(activity.findViewById(R.id.sequencer_header_buttons));

        // The second toggle leaves it: the pad layout is back as the first child of the flipper's
        // first page, the editor is hidden and the new-presets marker is present again.
        toggle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scenes_container).getVisibility());
        assertEquals(activity.padLayout, ((ViewGroup) activity.sceneFlipper.getChildAt(0)).getChildAt(0));
        assertFalse(MainActivity.getPresetData().isVisible());
        assertNotNull(activity.findViewById(R.id.newPresetsMarker));
    }

    /**
     * Step 9, for example, is row 2, cell 1 of the editor grid.
     */
    private void tapStep(int step) {
        View grid = MainActivity.getPresetData().getView();
        ViewGroup row = (ViewGroup) ((ViewGroup) grid).getChildAt(step / 4);
        row.getChildAt(step % 4).performClick();
    }

    /**
     * The step the editor marks as playing, or -1.
     */
    private int stepShownPlaying() {
        // Scans 32 steps, that is 8 rows of four, and returns the first whose background has the
        // marking color; every cell's background must be a ColorDrawable or the cast fails.
        for (int step = 0; step < 32; step++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) MainActivity.getPresetData().getView()).getChildAt(step / 4);
            if (((ColorDrawable) row.getChildAt(step % 4).getBackground()).getColor() == Color.rgb(255, 193, 7)) return step;
        }
        return -1;
    }

    @Test
    public void inSequenceModeATapSelectsThePadAndAStepLatchesIt() {
        toggle();
        // In sequence mode the tap still plays the pad's sample, and it also selects the pad.
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(9));
        assertTrue(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_kick_01));
        assertTrue(PadSoundManager.isPadSelected(9));

        // Setting a step on the selected pad latches it; clearing that only step again unlatches
        // it.
        tapStep(0);
        assertTrue(PadSoundManager.getPadSteps(9)[0]);
        assertTrue(PadSoundManager.isPadLatched(9));
        tapStep(0);
        assertFalse(PadSoundManager.isPadLatched(9));
    }

    @Test
    public void theTicksPlayTheSetStepsAtTheTempoAndTheEditorMarksThem() {
        toggle();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(9));
        // Drops the playback caused by the selecting tap, so the count below holds only ticks.
        EngineProbe.sounds().clearPlayed();
        tapStep(0);
        tapStep(4);
        // 120 bpm: a step each 125 ms, so 4 steps take 500 ms and steps 0 and 4 have played
        assertTrue(Waits.until(() -> EngineProbe.sounds().getResourcePlaybacks(R.raw.chill_step_a_kick_01).size() >= 2));
        assertTrue(Waits.until(() -> stepShownPlaying() >= 0));
    }

    /**
     * Whether the editor's playing mark moves within 600 ms, over four steps at 120 bpm, once the
     * ticks already sent are shown.
     */
    private boolean ticking() {
        // Running the ticks already posted first makes `before` the mark as it stands now.
        shadowOf(Looper.getMainLooper()).idle();
        int before = stepShownPlaying();
        // Needs a mark that differs from before and is a real step, not -1.
        return Waits.until(() -> stepShownPlaying() != before && stepShownPlaying() >= 0, 600);
    }

    @Test
    public void aTapOnASelectedLatchedPadPausesItAndTheTicksStopUntilItResumes() {
        toggle();
        PadButton kick = PadSoundManager.getPadButton(9);
        PadsTest.tap(activity.padLayout, kick);
        tapStep(0);
        assertTrue(ticking());

        // A tap on the selected, latched pad pauses it; as it is the only latched pad, the ticks
        // stop.
        PadsTest.tap(activity.padLayout, kick);
        assertTrue(PadSoundManager.isPadPaused(9));
        assertFalse(ticking());

        // A third tap resumes it and the mark moves again.
        PadsTest.tap(activity.padLayout, kick);
        assertFalse(PadSoundManager.isPadPaused(9));
        assertTrue(ticking());
    }

    @Test
    public void stopAllClearsEveryPatternAndTheHeadersRecordButtonRecords() {
        RecordTest.allowRecording(activity);
        toggle();
        // Each pad sets the step of its own number: pad 9 step 9, pad 10 step 10.
        for (int pad : new int[]{9, 10}) {
            PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(pad));
            tapStep(pad);
        }
        assertTrue(ticking());
        ViewGroup header = activity.findViewById(R.id.sequencer_header_buttons);
        // The header's fourth child is the stop-all button; afterwards neither pad is latched, pad
        // 10's step is cleared and the ticks stop.
        header.getChildAt(3).performClick();
        assertFalse(PadSoundManager.isPadLatched(9));
        assertFalse(PadSoundManager.isPadLatched(10));
        assertFalse(PadSoundManager.getPadSteps(10)[10]);
        assertFalse(ticking());

        // The record button in the sequencer header toggles recording and swaps its icon to the
        // pressed one while recording.
        ImageButton record = header.findViewById(R.id.toggleButtonRecord);
        record.performClick();
        assertTrue(PadSoundManager.isRecording());
        assertEquals(R.drawable.top_menu_icon_rec_pressed, shadowOf(record.getDrawable()).getCreatedFromResId());
        record.performClick();
        assertFalse(PadSoundManager.isRecording());
    }

    /**
     * Selects the pad first if it isn't selected, so the second tap is the one that pauses or
     * resumes it.
     */
    private void selectAndTap(PadButton pad) {
        if (!PadSoundManager.isPadSelected(pad.getPadNum())) PadsTest.tap(activity.padLayout, pad);
        PadsTest.tap(activity.padLayout, pad);
    }

    @Test
    public void theTicksRunWhileAnyLatchedPadPlaysAndStopWhenEveryOneIsPausedOrStopped() {
        toggle();
        PadButton kick = PadSoundManager.getPadButton(9), perc = PadSoundManager.getPadButton(10);
        for (PadButton pad : new PadButton[]{kick, perc}) {
            PadsTest.tap(activity.padLayout, pad);
            tapStep(pad.getPadNum());
        }
        // Kick is paused while perc still plays, so the ticks go on.
        selectAndTap(kick);
        assertTrue(PadSoundManager.isPadPaused(9));
        assertTrue(ticking());
        // With both latched pads paused, the ticks stop.
        selectAndTap(perc);
        assertFalse(ticking());
        selectAndTap(kick);
        assertTrue(ticking());
        // Clearing kick's only step unlatches it; perc is still paused, so no latched pad plays.
        tapStep(9);
        assertFalse(PadSoundManager.isPadLatched(9));
        assertFalse(ticking());
    }
}
