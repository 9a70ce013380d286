package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets background work (downloads, the sequencer's ticks) and the main looper run until a condition
 * holds, for at most five seconds.
 */
final class Waits {
    /**
     * Sends a local broadcast and lets the main looper deliver it.
     */
    static void broadcast(android.content.Context context, android.content.Intent intent) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }
}
