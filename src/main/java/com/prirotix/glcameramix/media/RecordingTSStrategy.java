/*
 * Makes timestamps relative to the first one seen. Example: first 5000000 gives 0, then 5033000
 * gives 33000.
 */
package com.prirotix.glcameramix.media;

public class RecordingTSStrategy extends TimestampStrategy {

    private long firstPts;
    /**
     * Instances are stateful, so each recording needs its own strategy.
     */
    private boolean isFirst = true;

    @Override
    public long modifyTimestamp(long timestampUs) {

        if (isFirst) {
            firstPts = timestampUs;
            isFirst = false;
        }

        return timestampUs - firstPts;
    }
}
