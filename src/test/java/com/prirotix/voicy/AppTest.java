package com.prirotix.voicy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared waits for the tests: Volley and AsyncTask answer on the main looper. */
public final class AppTest {

    private AppTest() {
    }

    /** Runs the main looper (and its delayed tasks, 100 ms at a time) until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, checked before each round, so a condition that never
        // holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor moves Robolectric's paused clock 100 ms forward and runs what fell due, so
            // posted delays and timers make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets background network threads post their answers to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
