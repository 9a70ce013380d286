/*
 * Drives the pad sequencer through PadSoundManager and reads the sound pool's record of playbacks
 * to see which pad sounds on a shared step. It also checks that clearing steps on one pad leaves
 * another pad's steps alone. Each test starts from an engine without kit or sound pool and sets up
 * MainActivity. It then runs a clock that advances with real time, so the sequencer's delayed
 * ticks come due. All sequences and the clock are stopped after each test.
 */
package com.melvatia.drumpadmachine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvatia.drumpadmachine.MainActivity;
import com.melvatia.drumpadmachine.Waits;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequencerTest {

    /**
     * The app on screen with its ticks running against a clock that moves, so that they can stop.
     */
    @Before
    public void start() throws Exception {
        // Drops the kit and sound pool left by an earlier test, so the activity set-up below loads
        // them again and playbacks are counted on a new pool.
        EngineProbe.fresh();
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.startRealTimeClock();
    }

    @After
    public void stop() {
        PadSoundManager.stopAllSequences();
        Waits.stopRealTimeClock();
    }

    @Test
    public void ofPadsSharingAStepCountOnAStepOnlyTheLastUnpausedOneSounds() throws Exception {
        PadSoundManager.sequencer.getPad(9).setStepCount(4);
        PadSoundManager.sequencer.getPad(10).setStepCount(4);
        PadSoundManager.setPadStep(9, 0, true);
        PadSoundManager.setPadStep(10, 0, true);
        // Pads 9 and 10 both play on step 0 of four. Only the perc sound, from pad 10 (the later
        // pad), is heard; the kick from pad 9 has no playback.
        assertTrue(Waits.until(() -> EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_perc_01)));
        assertEquals(0, EngineProbe.sounds().getResourcePlaybacks(R.raw.chill_step_a_kick_01).size());

        // Pausing pad 10 leaves pad 9 as the last unpaused pad on that step, so its kick sounds on
        // a later pass.
        PadSoundManager.togglePadPause(10);
        assertTrue(Waits.until(() -> EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_kick_01)));
    }

    @Test
    public void clearingAStepThatWasNotSetUnderTheStepCountChangesNothing() throws Exception {
        PadSoundManager.sequencer.getPad(9).setStepCount(4);
        PadSoundManager.sequencer.getPad(11).setStepCount(4);
        PadSoundManager.setPadStep(9, 0, true);
        // Steps 0 and 3 lie under pad 11's step count of 4 and were never set; clearing them must
        // not touch pad 9's step 0.
        PadSoundManager.setPadStep(11, 0, false);
        PadSoundManager.setPadStep(11, 3, false);
        assertTrue(PadSoundManager.getPadSteps(9)[0]);
    }
}
