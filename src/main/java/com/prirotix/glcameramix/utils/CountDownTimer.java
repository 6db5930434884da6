package com.prirotix.glcameramix.utils;

/**
 * Counts down on the main thread: {@link #onTick(long)} every {@code countDownInterval} ms until
 * {@code millisInFuture} ms have passed, then {@link #onFinish()}; {@code start()} / {@code cancel()}.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
