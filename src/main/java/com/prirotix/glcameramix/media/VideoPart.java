package com.prirotix.glcameramix.media;

/** A stretch of a media timeline: part number, start and duration in microseconds. */
public class VideoPart {

    private final int index;
    private final long startTS;
    private final long duration;

    public VideoPart(int index, long startTS, long duration) {
        this.index = index;
        this.startTS = startTS;
        this.duration = duration;
    }

    /** Start, in microseconds. */
    public long getStartTS() {
        return startTS;
    }

    /** Duration, in microseconds. */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "VideoPart{index=" + index + ", startTS=" + startTS + ", duration=" + duration + '}';
    }
}
