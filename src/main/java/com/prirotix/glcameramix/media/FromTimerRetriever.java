/*
 * Supplies the current time from a Timer's elapsed time, for producers that stamp frames.
 */
package com.prirotix.glcameramix.media;

import com.prirotix.glcameramix.utils.Timer;

public class FromTimerRetriever implements ITimeRetriever {

    private final Timer timer;

    public FromTimerRetriever(Timer timer){
        this.timer = timer;
    }


    @Override
    public long getCurrentUsTime() {
        return timer.getElapsedTime();
    }
}
