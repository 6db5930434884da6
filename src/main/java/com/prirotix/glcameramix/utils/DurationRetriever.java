/*
 * Finds a media file's duration in microseconds, first from container metadata and then from the
 * longest track the extractor reports. Each helper owns one native reader, releases it in finally,
 * and returns 0 instead of throwing.
 */
package com.prirotix.glcameramix.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

/** Reads the duration of a media file. */
public class DurationRetriever {

    private static final String TAG = "DurationRetriever";

    /** A duration in microseconds. */
    public static class Duration {
        private final long us;

        Duration(long us) {
            this.us = us;
        }

        public long us() {
            return us;
        }
    }

    /**
     * The duration of the file at {@code path}: from its metadata, else the longest track the
     * extractor reports; 0 if neither can be read.
     */
    public Duration fromPath(String path) {
        long us = fromMetadata(path);
        if (us <= 0) {
            // Used when metadata is missing, unreadable or not positive.
            us = fromTracks(path);
        }
        // A negative result from either source is clamped to 0.
        return new Duration(Math.max(0L, us));
    }

    private static long fromMetadata(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives milliseconds as text, so "1500" becomes 1,500,000 µs; a non-numeric
            // value throws NumberFormatException, which the catch turns into 0.
            return ms == null ? 0L : Long.parseLong(ms.trim()) * 1000L;
        } catch (RuntimeException e) {
            Log.w(TAG, "no duration in metadata of " + path + ": " + e);
            return 0L;
        } finally {
            // A throw from release is ignored so it cannot replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long fromTracks(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            long longest = 0L;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Tracks with no duration key are skipped; with audio at 10,020,000 µs and video
                // at 10,000,000 µs the result is 10,020,000.
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    longest = Math.max(longest, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            return longest;
        } catch (Exception e) {
            Log.w(TAG, "no track duration in " + path + ": " + e);
            return 0L;
        } finally {
            extractor.release();
        }
    }
}
