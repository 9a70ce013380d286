/*
 * Plays the pads by sending touch events to a DrumpadLayout, as a finger would, and checks what
 * the sound engine plays through EngineProbe's sound pool shadow. Pads are fetched by number from
 * PadSoundManager: 0 to 11 sit in the first scene's layout and 12 to 23 in the second's. touch
 * turns a pad's screen position into layout coordinates, so the layout's own hit testing picks the
 * pad; tap, which other tests also use, is a down followed by an up. Timed behaviour such as
 * fading out is moved forward by idling the main looper.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.drumpadmachine.ui.DrumpadLayout;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PadsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = AppProcess.start();
        activity = controller.get();
    }

    /**
     * Looks the pad up in PadSoundManager by its number across both scenes.
     */
    static PadButton pad(MainActivity activity, int padNum) {
        return PadSoundManager.getPadButton(padNum);
    }

    /**
     * One finger down on the pad, and up again when release is set.
     */
    static void touch(DrumpadLayout layout, PadButton pad, int action) {
        // The event goes to the layout, whose coordinates start at its own corner. The pad's
        // screen position minus the layout's, plus half the pad's size, gives the pad's centre;
        // e.g. a 100 by 100 pad at screen 300,500 in a layout at 0,200 is touched at 350,350.
        int[] at = new int[2], origin = new int[2];
        pad.getLocationOnScreen(at);
        layout.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action,
                at[0] - origin[0] + pad.getWidth() / 2f, at[1] - origin[1] + pad.getHeight() / 2f, 0);
        // Each call makes a new event with matching time stamps, and recycle hands the event back
        // to MotionEvent's pool once it is dispatched.
        layout.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(DrumpadLayout layout, PadButton pad) {
        touch(layout, pad, MotionEvent.ACTION_DOWN);
        touch(layout, pad, MotionEvent.ACTION_UP);
    }

    @Test
    public void firstStartPutsTheDefaultKitOnThePads() {
        assertEquals(AppHelper.DEFAULT_PRESET_ID, PadSoundManager.getCurrentPresetId());
        // Colour 0 on the first twelve pads and -1 on the second twelve means the default kit
        // fills one scene and leaves the other empty.
        for (int i = 0; i < 12; i++) assertEquals(0, pad(activity, i).getColorNum());
        for (int i = 12; i < 24; i++) assertEquals(-1, pad(activity, i).getColorNum());
    }

    @Test
    public void touchingAPadPlaysItsSampleAndAPadPastTheKitStaysSilent() {
        tap(activity.padLayout, pad(activity, 9));
        List<ShadowSoundPool.Playback> kick = EngineProbe.sounds().getResourcePlaybacks(R.raw.chill_step_a_kick_01);
        assertEquals(1, kick.size());
        // Pad 9's kick plays once, at volume 125 / 127 ≈ 0.984 and the normal rate of 1.
        assertEquals(125 / 127f, kick.get(0).leftVolume, 0.001f);
        assertEquals(1f, kick.get(0).rate, 0.001f);

        // Cleared so that a play from pad 12 could not be mistaken for one already recorded.
        EngineProbe.sounds().clearPlayed();
        tap(activity.secondPadLayout, pad(activity, 12));
        assertFalse(EngineProbe.sounding(12));
    }

    @Test
    public void severalFingersPlaySeveralPads() {
        DrumpadLayout layout = activity.padLayout;
        PadButton first = pad(activity, 9), second = pad(activity, 11);
        int[] a = new int[2], b = new int[2], o = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        layout.getLocationOnScreen(o);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Each finger lands 5 pixels in from the top-left corner of its pad, again in layout
        // coordinates.
        coords[0].x = a[0] - o[0] + 5;
        coords[0].y = a[1] - o[1] + 5;
        coords[1].x = b[0] - o[0] + 5;
        coords[1].y = b[1] - o[1] + 5;
        long now = SystemClock.uptimeMillis();
        // The first event carries one pointer, the first entry of the arrays. The second is a
        // pointer down for index 1, 5 | 1 << 8 = 261, and carries both pointers.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        assertTrue(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_kick_01));
        assertTrue(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_snare_01));
    }

    @Test
    public void aPadOfAChokeGroupCutsTheOthersOfItsGroupOnly() {
        // Pads 0 and 1 share a choke group in the default kit and pad 3 is outside it, so tapping
        // 1 after 0 and 3 cuts only pad 0.
        tap(activity.padLayout, pad(activity, 0));
        tap(activity.padLayout, pad(activity, 3));
        tap(activity.padLayout, pad(activity, 1));
        assertFalse(EngineProbe.sounding(0));
        assertTrue(EngineProbe.sounding(1));
        assertTrue(EngineProbe.sounding(3));
    }

    @Test
    public void lettingGoOfAStopOnReleasePadFadesItOutWhileAHeldOneKeepsSounding() {
        // Only pad 9 stops on release; pad 10 keeps its kit setting.
        PadSoundManager.setPadStopOnRelease(9, true);
        tap(activity.padLayout, pad(activity, 9));
        tap(activity.padLayout, pad(activity, 10));
        // Right after the finger lifts, pad 9 still sounds; 150 ms of main looper time later it is
        // silent, so the fade out runs on the main thread within that time.
        assertTrue(EngineProbe.sounding(9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(EngineProbe.sounding(9));
        assertTrue(EngineProbe.sounding(10));

        // a touch that the system cancels lets go too
        touch(activity.padLayout, pad(activity, 9), MotionEvent.ACTION_DOWN);
        touch(activity.padLayout, pad(activity, 9), MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(EngineProbe.sounding(9));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void padTextIsTwentyDensityPixelsHigh() {
        // At xhdpi a density pixel is 2 pixels, so 20 dp text measures 40 px; the delta of 1
        // allows for rounding.
        assertEquals(40f, pad(activity, 0).getTextSize(), 1f);
    }

    @Test
    public void pitchModeStepsThePitchShowsItAndPlaysAtThatRateUntilBack() {
        // Mode 1 turns a tap into a pitch step. The first tap shows 1 and plays at rate 1.1, and
        // after five more taps the pad shows -5.
        activity.setControlMode((byte) 1);
        PadButton p = pad(activity, 9);
        tap(activity.padLayout, p);
        assertEquals("1", p.getText().toString());
        List<ShadowSoundPool.Playback> kick = EngineProbe.sounds().getResourcePlaybacks(R.raw.chill_step_a_kick_01);
        assertEquals(1.1f, kick.get(kick.size() - 1).rate, 0.001f);
        for (int i = 0; i < 5; i++) tap(activity.padLayout, p);
        assertEquals("-5", p.getText().toString());

        // Back leaves the mode, clears the pad's text and leaves pad 9 not ready.
        activity.onBackPressed();
        assertEquals("", p.getText().toString());
        assertFalse(PadSoundManager.isPadReady(9));
    }

    @Test
    public void theSceneKeepsItsPresetAndTempoAcrossAStopAndANewProcess() throws Exception {
        KitLoadingTest.installPreset(activity, "31");
        PadSoundManager.loadPreset(activity, "31");
        Waits.broadcast(activity, new Intent("BROADCAST_EVENT_BPM_CHANGED").putExtra("bpm", 90));
        // Pausing and stopping lets the scene be saved before AppProcess.launch starts the app
        // again, and the new launch must bring back preset 31 and BPM 90.
        controller.pause().stop();

        AppProcess.launch();
        assertEquals("31", PadSoundManager.getCurrentPresetId());
        assertEquals(90, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("BPM", 0));
        assertEquals(1, PadSoundManager.getPadButton(1).getColorNum());
    }
}
