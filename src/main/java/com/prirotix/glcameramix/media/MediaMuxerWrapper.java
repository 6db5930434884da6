/*
 * Wraps an MPEG-4 MediaMuxer so several tracks can be added from different threads. It starts the
 * muxer once every expected track has been added, and stops and releases it once every track has
 * called stop(). Callers fill a buffer from getSourceBuffer(track) and then call consume(track),
 * which writes it as one sample. Video timestamps are raised to at least lastTSUs before writing.
 * The object's own monitor coordinates start() and stop(). synObj guards track registration and
 * buffer creation.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaMuxerWrapper extends Muxer {

    private static final String TAG = MediaMuxerWrapper.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Created on first use, sized by tracksCount, indexed by muxer track index.
     */
    private ByteBufferWrapper[] bufferWrappers;
    private MediaMuxer muxer;
    /**
     * Maps track index to MIME type, so consume(int) can recognise the AVC video track.
     */
    private Map<Integer, String> tracksMimes;
    private long lastTSUs = 0;

    private final Object synObj = new Object();

    public MediaMuxerWrapper(String pathToOutputFile, int countOfTracks) throws IOException {
        this.tracksCount = countOfTracks;
        muxer = new MediaMuxer(pathToOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        tracksMimes = new HashMap<>();
    }

    @Override
    public int addTrack(MediaFormat trackFormat) {
        synchronized (synObj) {
            int trackIndex = muxer.addTrack(trackFormat);// add to media muxer
            // Counts added tracks; start() compares it with tracksCount.
            startedTracks++;
            tracksMimes.put(trackIndex, trackFormat.getString(MediaFormat.KEY_MIME));
            return trackIndex;
        }
    }

    private boolean isMuxerStarted() {
        return muxerStarted;
    }

    @Override
    public void start() {
        Log.e(TAG, "start()");
        // Example with 2 tracks: a caller arriving after only one track was added waits here. A
        // caller that finds both added starts the muxer and wakes all waiters.
        if (!(muxerStarted) && tracksCount > 0 && startedTracks == tracksCount) {
            muxer.start();// Prepares the muxer to accept samples. Call this method after addTrack(MediaFormat) and before writeSampleData(int, ByteBuffer, MediaCodec.BufferInfo).
            muxerStarted = true;
            synchronized (MediaMuxerWrapper.this) {
                notifyAll();
            }
        } else if (!muxerStarted) {
            synchronized (MediaMuxerWrapper.this) {
                try {
                    Log.e(TAG, "wait()");
                    // Checked again under the lock so a start that already happened does not leave
                    // this caller waiting.
                    if (!muxerStarted) wait();
                } catch (final InterruptedException e) {
                    Log.e(TAG, "Try start Interrupted Exception", e);
                }
            }
        }

    }

    @Override
    public boolean stop() {
        Log.e(TAG, "stop()");
        boolean released = false;
        if (tracksCount > 0) {
            // Each caller removes one track. With 2 tracks the first stop() returns false and the
            // second stops and releases the muxer.
            --startedTracks;
            if (startedTracks == 0) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Log.e(TAG, "error stopping muxer", e);
                }
                muxerStarted = false;
                release();
                released = true;
            }
        }
        // Wakes any thread still blocked in start().
        synchronized (MediaMuxerWrapper.this) {
            notifyAll();
        }
        return released;
    }

    @Override
    public ByteBufferWrapper getSourceBuffer(int trackIndex) {
        synchronized (synObj) {
            if (bufferWrappers == null) {
                bufferWrappers = new ByteBufferWrapper[tracksCount];
            }
            if (trackIndex > -1) {
                // Each call replaces that track's buffer with a new one. The index must be below
                // tracksCount.
                bufferWrappers[trackIndex] = new ByteBufferWrapper();
                return bufferWrappers[trackIndex];
            } else {
                // A negative index gets a buffer that is not stored, so consume cannot use it.
                ByteBufferWrapper bufferWrapper = new ByteBufferWrapper();
                return bufferWrapper;
            }
        }
    }

    @Override
    public void consume() {
        // Writing needs a track index, so callers must use consume(int).
        throw new UnsupportedOperationException("MediaMuxerWrapper.consume()");
    }

    @Override
    public void consume(int trackIndex) {
        // Video timestamps are never written earlier than lastTSUs
        if ("video/avc".equals(tracksMimes.get(trackIndex))) {
            if (bufferWrappers[trackIndex].info.presentationTimeUs < lastTSUs) {
                bufferWrappers[trackIndex].info.presentationTimeUs = lastTSUs;
            }
        }
        if (bufferWrappers[trackIndex] == null) return;

        // Writes whatever the track's wrapper holds now; it must be filled before this call.
        muxer.writeSampleData(
                trackIndex,
                bufferWrappers[trackIndex].buffer,
                bufferWrappers[trackIndex].info);
    }

    @Override
    public void release() {
        try {
            Log.e(TAG, "release()");
            muxer.release();
        } catch (Exception e) {
            Log.e(TAG, "error releasing muxer");
        }
        // The muxer is cleared after release so it is not used again.
        muxer = null;
    }

}
