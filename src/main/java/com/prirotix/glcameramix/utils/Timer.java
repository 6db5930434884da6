package com.prirotix.glcameramix.utils;

import java.util.concurrent.TimeUnit;

/**
 * Counts elapsed (wall-clock) time from {@link #start()}, not counting the time between
 * {@link #pause()} and {@link #resume()}, and not beyond {@code duration} (if positive).
 * Values are in the {@link TimeUnit} given to the constructor. Thread-safe.
 */
public class Timer {

    private final long durationNs;
    private final TimeUnit unit;

    private long startNs = -1;
    private long pausedAtNs = -1;
    private long pausedTotalNs;

    /**
     * @param period   length of one tick (one frame for the recorder), in {@code unit}; the elapsed
     *                 time is continuous, not rounded to ticks
     * @param duration longest time to count (0 or less: no limit), in {@code unit}
     */
    public Timer(long period, long duration, TimeUnit unit) {
        if (period <= 0) {
            throw new IllegalArgumentException("period must be positive");
        }
        this.durationNs = unit.toNanos(duration);
        this.unit = unit;
    }

    public synchronized void start() {
        startNs = System.nanoTime();
        pausedAtNs = -1;
        pausedTotalNs = 0;
    }

    public synchronized void pause() {
        if (startNs >= 0 && pausedAtNs < 0) {
            pausedAtNs = System.nanoTime();
        }
    }

    public synchronized void resume() {
        if (pausedAtNs >= 0) {
            pausedTotalNs += System.nanoTime() - pausedAtNs;
            pausedAtNs = -1;
        }
    }

    /** Time counted so far, in the constructor's unit (0 before {@link #start()}). */
    public synchronized long getElapsedTime() {
        if (startNs < 0) {
            return 0;
        }
        long now = pausedAtNs >= 0 ? pausedAtNs : System.nanoTime();
        long elapsed = Math.max(0L, now - startNs - pausedTotalNs);
        if (durationNs > 0 && elapsed > durationNs) {
            elapsed = durationNs;
        }
        return unit.convert(elapsed, TimeUnit.NANOSECONDS);
    }
}
