/*
 * Decodes the first audio track of a media file into one in-memory buffer of 16 bit PCM, then
 * writes a span of it, counted in 1024-sample frames, either re-encoded as AAC in an MPEG-4
 * container or as a raw WAV file. create checks the file and its extension and runs the whole
 * decode before returning, so the write methods and getters work on an already loaded object. Both
 * writers go through getByteRange to turn frames into byte offsets, and both codec loops feed
 * input and drain output in turn, stopping on the end-of-stream flag.
 */
package com.prirotix.soundfile;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the audio track of a video (or audio) file into 16 bit PCM and writes a part of it as an
 * AAC (.m4a) or a WAV file, after Ringdroid's SoundFile: a frame is getSamplesPerFrame() samples.
 */
public class VtoAcreator {

    public interface ProgressListener {
        /**
         * Will be called by the VtoAcreator class periodically with values between 0.0 and 1.0.
         * Return true to continue loading the file, false to cancel.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Checked against the file name's last dot-separated part, lower-cased, before any decoding is
     * tried.
     */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList(
            "mp4", "3gp", "3gpp", "mkv", "webm", "m4a", "aac", "mp3", "wav", "amr", "ogg");
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Each codec dequeue waits at most 10 ms, so a loop that gets no buffer simply goes round
     * again.
     */
    private static final long TIMEOUT_US = 10000;

    private ProgressListener mProgressListener = null;
    private File mInputFile = null;
    private int mFileSize;
    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;  // number of samples per channel
    private byte[] mDecodedBytes;  // 16 bit PCM, interleaved channels

    public static VtoAcreator create(String fileName, ProgressListener progressListener)
            throws FileNotFoundException, IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        // Example: "Clip.Final.MP4" gives [clip, final, mp4] and passes; a name with no dot gives
        // one part, so the method returns null instead of throwing.
        String[] components = f.getName().toLowerCase().split("\\.");
        if (components.length < 2 || !SUPPORTED_EXTENSIONS.contains(components[components.length - 1])) {
            return null;
        }
        VtoAcreator soundFile = new VtoAcreator();
        soundFile.mProgressListener = progressListener;
        // The whole file is decoded here, so create blocks until decoding ends or the listener
        // cancels.
        soundFile.ReadFile(f);
        return soundFile;
    }

    private VtoAcreator() {
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    private void ReadFile(File inputFile) throws IOException {
        mInputFile = inputFile;
        // Used only as the denominator for the reported progress.
        mFileSize = (int) mInputFile.length();

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mInputFile.getPath());
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            // Only the first audio track is decoded; video tracks and any later audio tracks are
            // ignored.
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        // The extractor is released before throwing, since the try/finally below has not started
        // yet.
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track found in " + mInputFile);
        }
        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        // createDecoderByType throws IOException when the platform cannot create a decoder for the
        // track's MIME type.
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean doneReading = false;
        long totalSizeRead = 0;
        try {
            // Feeding and draining share one loop so output is taken off between inputs and a full
            // decoder does not block feeding; the loop ends once the end-of-stream flag comes out
            // of the decoder.
            while (true) {
                if (!doneReading) {
                    int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // with the end-of-stream flag tells the decoder to flush.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            doneReading = true;
                        } else {
                            codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                            totalSizeRead += sampleSize;
                            // Progress is audio bytes read over the whole file size, so for a
                            // video file it can end well below 1.0; a zero-length file reports 0,
                            // and the report of 1.0 comes only after decoding.
                            if (mProgressListener != null
                                    && !mProgressListener.reportProgress(mFileSize > 0 ? (double) totalSizeRead / mFileSize : 0)) {
                                // Asked to stop reading: this object should not be used afterwards.
                                return;
                            }
                        }
                    }
                }

                int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputBufferIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                        byte[] chunk = new byte[info.size];
                        // The output bytes are copied out from info.offset for info.size bytes
                        // before release, since the buffer goes back to the codec.
                        outputBuffer.position(info.offset);
                        outputBuffer.get(chunk, 0, info.size);
                        decoded.write(chunk, 0, chunk.length);
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = codec.getOutputFormat();
                    mChannels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } finally {
            // Runs on cancel and on errors as well as on a normal end, so the extractor and codec
            // are freed on each way out of the loop.
            extractor.release();
            codec.stop();
            codec.release();
        }

        mDecodedBytes = decoded.toByteArray();
        // Example: 176400 bytes of stereo PCM give 176400 / 4 = 44100 samples per channel, one
        // second at 44.1 kHz.
        mNumSamples = mDecodedBytes.length / (2 * mChannels);
        if (mProgressListener != null) {
            mProgressListener.reportProgress(1.0);
        }
    }

    // Byte offset and length in mDecodedBytes of numFrames frames from startFrame, cut to the decoded audio.
    private int[] getByteRange(int startFrame, int numFrames) {
        int bytesPerSample = 2 * mChannels;
        // Example, stereo with 5000 samples: startFrame 2 and numFrames 3 give startSample 2048
        // and numSamples min(3072, 2952) = 2952, so bytes {8192, 11808}; a start past the end
        // clamps to an empty range.
        int startSample = Math.max(0, Math.min(startFrame * SAMPLES_PER_FRAME, mNumSamples));
        int numSamples = Math.max(0, Math.min(numFrames * SAMPLES_PER_FRAME, mNumSamples - startSample));
        return new int[]{startSample * bytesPerSample, numSamples * bytesPerSample};
    }

    /** Writes numFrames frames from startFrame as AAC in an MPEG-4 (.m4a) file. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int[] range = getByteRange(startFrame, numFrames);
        int offset = range[0];
        int end = range[0] + range[1];
        int bytesPerSample = 2 * mChannels;

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Bit rate scales with the channels: 64 kbit/s for mono, 128 kbit/s for stereo.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * mChannels);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaMuxer muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        int track = -1;
        boolean doneFeeding = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (true) {
                if (!doneFeeding) {
                    int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();
                        int size = Math.min(inputBuffer.remaining(), end - offset);
                        // Cutting to whole sample frames keeps each frame's channel samples
                        // together in one input buffer; for example 4099 bytes in stereo become
                        // 4096.
                        size -= size % bytesPerSample;
                        // Timestamps count samples from the range start: 4096 bytes in stereo are
                        // 1024 samples, and 1024 * 1000000 / 44100 = 23219 µs at 44.1 kHz.
                        long presentationTimeUs = (long) ((offset - range[0]) / bytesPerSample) * 1000000L / mSampleRate;
                        // Once the range is used up, an empty buffer with the end-of-stream flag
                        // is queued so the encoder flushes its last frames.
                        if (size <= 0) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            doneFeeding = true;
                        } else {
                            inputBuffer.put(mDecodedBytes, offset, size);
                            codec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
                            offset += size;
                        }
                    }
                }

                int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer needs its track from the encoder's real output format, which
                    // arrives here before the first encoded buffer, so the muxer is started at
                    // this point.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    // Codec-config buffers are skipped because the muxer takes that data from the
                    // track format; nothing is written before the track exists.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        outputBuffer.position(info.offset);
                        outputBuffer.limit(info.offset + info.size);
                        muxer.writeSampleData(track, outputBuffer, info);
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            // MediaMuxer.stop throws if the muxer was never started, so it is stopped only once a
            // track was added.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /** Writes numFrames frames from startFrame as a 16 bit PCM WAV file. */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int[] range = getByteRange(startFrame, numFrames);
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            // The header is sized from the byte length actually cut, so a clamped range still
            // gives a consistent file.
            out.write(getWAVHeader(range[1]));
            out.write(mDecodedBytes, range[0], range[1]);
        } finally {
            out.close();
        }
    }

    private byte[] getWAVHeader(int numBytes) {
        int byteRate = mSampleRate * mChannels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF chunk size is the file length minus 8, that is 36 header bytes plus the data;
        // 11808 data bytes give 11844.
        header.putInt(36 + numBytes);
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);  // size of the fmt chunk
        header.putShort((short) 1);  // PCM
        header.putShort((short) mChannels);
        header.putInt(mSampleRate);
        // Example: stereo at 44100 Hz gives 44100 * 2 * 2 = 176400 bytes per second and a block
        // align of 4.
        header.putInt(byteRate);
        header.putShort((short) (mChannels * 2));  // block align
        header.putShort((short) 16);  // bits per sample
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt(numBytes);
        return header.array();
    }
}
