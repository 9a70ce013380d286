package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets background work (downloads, the sequencer's ticks) and the main looper run until a condition
 * holds, for at most five seconds unless told otherwise.
 */
public final class Waits {
    private static volatile Thread clock;

    /**
     * Moves the clock on as real time passes, as a phone's does, so that a background looper's
     * delayed messages come due while the main thread waits for that looper's thread.
     */
    public static void startRealTimeClock() {
        clock = new Thread(() -> {
            while (clock == Thread.currentThread()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    public static void stopRealTimeClock() {
        clock = null;
    }

    /**
     * Sends a local broadcast and lets the main looper deliver it.
     */
    static void broadcast(android.content.Context context, android.content.Intent intent) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean until(BooleanSupplier condition) {
        return until(condition, 5000);
    }

    public static boolean until(BooleanSupplier condition, int millis) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < millis / 10 && !met; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            met = condition.getAsBoolean();
        }
        return met;
    }
}
