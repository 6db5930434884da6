/*
 * Source of the current time in microseconds, used to timestamp produced frames.
 */
package com.prirotix.glcameramix.media;

public interface ITimeRetriever {
    public long getCurrentUsTime();
}
