/*
 * Reads samples of one track, chosen by MIME type, from a media file for a bounded time window.
 * configure() opens the file and picks the track, then seeks to about one second before the part's
 * start. It returns the track format, which the caller can pass to a muxer. Each poll() returns
 * the current sample in a new MediaSample and then advances. Past the window's end, or when
 * samples run out, it returns an end-of-stream sample.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.prirotix.glcameramix.media.audio.MediaSample;
import com.prirotix.glcameramix.media.config.MediaServiceConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Extractor implements MediaService<MediaSample> {

    private final static String TAG = "Extractor";
    /**
     * One second in microseconds, so seeking lands early enough to reach a sync frame before the
     * start.
     */
    private final static long TIME_SHIFT = 1000000L;

    private final MediaExtractor mediaExtractor = new MediaExtractor();
    private final ByteBuffer buffer;
    private VideoPart videoPart;

    public Extractor(ByteBuffer inputBuffer) {
        buffer = inputBuffer;
    }

    @Override
    public MediaFormat configure(MediaServiceConfig extrConf) {
        videoPart = extrConf.getVideoPart();
        try {
            mediaExtractor.setDataSource(extrConf.getPath());
        } catch (IOException e) {
            Log.e(TAG, "configure: ", e);
        }
        // Returns -1 when no track has the requested MIME type.
        int index = getTrackIndexByMimeType(extrConf.getMimeType());

        System.out.println("TRACK INDEX " + index + "/" + extrConf.getMimeType());

        mediaExtractor.selectTrack(index);

        long seek = extrConf.getVideoPart().getStartTS();
        // Example: start 500000 µs clamps to 0; start 3000000 µs seeks to the sync sample at or
        // before 2000000.
        mediaExtractor.seekTo(Math.max(seek - TIME_SHIFT, 0), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return mediaExtractor.getTrackFormat(index);
    }

    private int getTrackIndexByMimeType(String mimeType) {

        // Takes the first matching track; tracks with no MIME string are skipped.
        int index = -1;
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {

            String mimeTrack = mediaExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            System.out.println("mimeType/mimeTrack " + mimeType + "//" + mimeTrack);

            if (!(TextUtils.isEmpty(mimeTrack))) {
                if (mimeTrack.equals(mimeType)) {
                    index = i;
                    break;
                }
            }
        }
        System.out.println("TRACK INDEX " + index);
        return index;
    }

    @Override
    public void release() {
        mediaExtractor.release();
    }

    @Override
    public MediaSample poll() {
        // The current sample is read before advance(), so each call returns a different sample.
        MediaSample frame = prepareFrame();
        mediaExtractor.advance();
        return frame;
    }

    private MediaSample prepareFrame() {
        MediaSample frame;
        // The window ends at start + duration. At the end of the data getSampleTime() returns -1,
        // so that case falls to the size check below.
        if (mediaExtractor.getSampleTime() <= (videoPart.getStartTS()
                + videoPart.getDuration())) {
            // This read into the shared buffer only measures the size. readFrame reads the same
            // sample again into its own buffer.
            int size = mediaExtractor.readSampleData(buffer, 0);
            if (size > 0) {
                frame = readFrame(size, size, mediaExtractor.getSampleTime(),
                        mediaExtractor.getSampleFlags());
            } else {
                // End-of-stream marker: size 0, time 0, and the shared buffer's capacity as
                // allocation.
                frame = readFrame(buffer.capacity(), 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } else {
            frame = readFrame(buffer.capacity(), 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        return frame;
    }

    private MediaSample readFrame(int capacity, int size, long presentationTimeUs,
                                  int sampleFlags) {
        // Each sample owns a new buffer sized to capacity, so returned samples do not share memory
        // with the extractor's buffer.
        MediaSample sample = new MediaSample(capacity);
        mediaExtractor.readSampleData(sample.buffer(), 0);
        sample.info().size = size;
        sample.info().presentationTimeUs = presentationTimeUs;
        sample.info().offset = 0;
        sample.info().flags = sampleFlags;
        return sample;
    }

    /**
     * No work is needed here; configure() already selects and positions the track.
     */
    @Override
    public void start() {

    }

}
