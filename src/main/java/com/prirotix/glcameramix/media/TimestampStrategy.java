/*
 * Hook that maps a raw timestamp in microseconds to the timestamp written to the stream.
 */
package com.prirotix.glcameramix.media;

public abstract class TimestampStrategy {

    public abstract long modifyTimestamp(long timestampUs);

}
