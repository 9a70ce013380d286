package com.melvatia.drumpadmachine.audio;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/**
 * What the engine played, for tests; fresh() drops the engine's kit and sound pool as a new
 * process would.
 */
public final class EngineProbe {
    public static ShadowSoundPool sounds() {
        return shadowOf(PadSoundManager.soundPool);
    }

    /**
     * Whether the pad's last sound is still playing (not stopped, cut or faded out).
     */
    public static boolean sounding(int padNum) {
        try {
            Field streams = PadSoundManager.class.getDeclaredField("streams");
            streams.setAccessible(true);
            return ((int[]) streams.get(null))[padNum] != 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int tickMs() throws ReflectiveOperationException {
        Field tick = Sequencer.class.getDeclaredField("tickMs");
        tick.setAccessible(true);
        return tick.getInt(null);
    }

    public static void fresh() throws ReflectiveOperationException {
        PadSoundManager.sequencer.stopAllSequences();
        PadSoundManager.sequencer.stop();
        for (String name : new String[]{"soundPool", "currentPreset", "context"}) {
            Field f = PadSoundManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
