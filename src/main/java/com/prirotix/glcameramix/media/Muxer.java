/*
 * Base for track muxers that are also consumers. It holds the start bookkeeping and the flags
 * shared across threads.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaFormat;

public abstract class Muxer implements Consumer {
    protected static final boolean VERBOSE = false;

    protected final String TAG = getClass().getSimpleName();

    /**
     * Subclasses use these to delay starting until tracksCount tracks are added.
     */
    protected boolean muxerStarted = false;
    protected int tracksCount = 0;
    protected int startedTracks = 0;

    public TimestampStrategy timestampStrategy;
    /**
     * Volatile because the caller, the video thread and the audio thread read and write them
     * without locks.
     */
    public volatile boolean running = false;
    public volatile boolean isInterrupted = false;
    public long lastAudioTSBeforeStart=-1;

    public abstract int addTrack(MediaFormat trackFormat);

    public abstract void start();

    public abstract boolean stop();

}
