/*
 * Drives recording on two worker threads that share one Muxer. The video thread builds a
 * surface-input AVC encoder on the renderer's GL context. Each time the renderer signals syncRec,
 * the encoder is drained and a timestamp is produced for the new frame. The audio thread adds an
 * AAC track from the audio file, waits in muxer.start() until all tracks exist, then copies
 * samples once the camera producer runs. Subclasses assign muxer, renderer, resolution and
 * framerate, then call setupVideoThread() and setupAudioThread(). The flags muxer.running and
 * muxer.isInterrupted, set by start(), stop() and subclasses, drive both loops.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.prirotix.glcameramix.gles.BufferContextSurface;
import com.prirotix.glcameramix.gles.EGLContextHolder;
import com.prirotix.glcameramix.gles.GLSurfaceViewRenderer;
import com.prirotix.glcameramix.gles.OutputSurface;
import com.prirotix.glcameramix.media.audio.MediaSample;
import com.prirotix.glcameramix.media.config.MediaServiceConfig;
import com.prirotix.glcameramix.utils.DurationRetriever;
import com.prirotix.glcameramix.utils.ISize;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaRecorder {

    private final static String TAG = "MediaRecorder";

    private final static boolean VERBOSE = false;

    /**
     * Serialises encoder creation and encoder draining.
     */
    private final Object syncObj;

    private final String audioFile;
    private final GLSurfaceView.Renderer[] decoratorRenderers;

    private VideoEncoder videoEncoder;
    /**
     * Created on the video thread, so it stays null until that thread reaches
     * setupCameraProducer().
     */
    CameraProducer cameraProducer;
    Thread videoThread;
    private Extractor audioExtractor;
    private Thread audioThread;

    /**
     * Must be assigned by the subclass before either setup method runs, since both threads use it
     * at once.
     */
    protected Muxer muxer;
    protected GLSurfaceViewRenderer renderer;
    protected ISize resolution;
    protected int framerate;

    private final ITimeRetriever timeRetriever;

    /**
     * Read once when the encoder is built on the video thread; set it before that point or it is
     * not attached.
     */
    OutputFormatChangedListener formatChangedListener;


    public MediaRecorder(String audioFile, GLSurfaceView.Renderer[] decoratorRenderers, ITimeRetriever timeRetriever) {
        this.audioFile = audioFile;
        this.decoratorRenderers = decoratorRenderers;
        this.timeRetriever = timeRetriever;
        syncObj = new Object();
    }

    protected void setupVideoThread() {
        Log.e(TAG, "setupVideoThread");

        // Any exception, including from setup, sets isInterrupted so the loop ends. Video
        // resources are released however the loop exits.
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    setupVideoEncoder();
                    setupCameraProducer();
                    while (!muxer.isInterrupted) {
                        if (!muxer.running) {
                            waitForRun();
                        } else {
                            record();
                        }
                    }
                } catch (Exception e) {
                    muxer.isInterrupted = true;
                    Log.w(TAG, e.getMessage(), e);
                }
                releaseVideoResources();
            }
        });
        videoThread.setName("MediaRecorder video thread");
        videoThread.start();
    }

    private void setupCameraProducer() {
        Log.e(TAG, "setupCameraProducer()");
        // The encoder is the consumer, so each produce() stamps the encoder's track 0 buffer and
        // triggers encoding.
        this.cameraProducer = new CameraProducer(videoEncoder, muxer.timestampStrategy, timeRetriever);
    }


    /**
     * One pass: make sure the encoder runs, drain its output, start the producer, then wait for
     * the renderer's next frame signal and stamp it.
     */
    private void record() {
        if (muxer.running) {
            if (!videoEncoder.running) {
                startVideoEncoder();
            }
        }

        boolean status = true;
        // produce() is repeated while it returns true. An encoder failure ends this pass and the
        // outer loop calls record() again.
        while (status) {
            synchronized (syncObj) {
                try {
                    status = videoEncoder.produce();
                } catch (NullPointerException | IllegalStateException npe) {
                    Log.w(TAG, "", npe);
                    return;
                }
            }
        }

        if (muxer.running) {
            if (!cameraProducer.isRunning()) {
                cameraProducer.start();
            }
        }

        // Blocks until the renderer notifies syncRec. stop() interrupts the thread, which breaks
        // this wait and ends recording.
        synchronized (renderer.syncRec) {
            try {
                renderer.syncRec.wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "interrupted");
                muxer.isInterrupted = true;
                return;
            }
            cameraProducer.produce();
        }

    }

    private void startVideoEncoder() {
        Log.i(TAG, "startVideoEncoder()");
        // Gives the encoder a part starting at zero before running.
        videoEncoder.setCurrentPart(new VideoPart(
                0, 0, 0));
        videoEncoder.running = true;
    }

    private void setupVideoEncoder() {
        synchronized (syncObj) {

            try {
                videoEncoder = new VideoEncoder(muxer,
                        renderer.getContext(), decoratorRenderers);
                videoEncoder.configure(setupVideoFormat());

                if (formatChangedListener!=null) {
                    videoEncoder.setVideoFormatChangedListener(formatChangedListener);
                }

                // This holder is released right after the output surface is set.
                EGLContextHolder eglContextHolder = new BufferContextSurface(
                        renderer.getContext(), GLES20.GL_TEXTURE_2D);
                videoEncoder.setOutputSurface(new OutputSurface(resolution,
                        renderer.getOutputSurface()));
                eglContextHolder.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Surface colour format means frames come from a GL surface, not from byte buffers. The
     * I-frame interval is 1 second.
     */
    private MediaFormat setupVideoFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, resolution.getWidth(), resolution.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bitrate comes from the subclass.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    void setupAudioThread() {

        // 1 MiB staging buffer for the extractor's size reads.
        audioExtractor = new Extractor(ByteBuffer.allocate(1048576));

        MediaMetadataRetriever metataDataRetriever = new MediaMetadataRetriever();
        metataDataRetriever.setDataSource(audioFile);
        long duration = new DurationRetriever().fromPath(audioFile).us();

        // Starts at zero and lasts the file's duration, so the extractor stops at the file's end.
        final VideoPart audioPart = new VideoPart(0, 0, duration);
        MediaFormat audioTrackFormat =
                audioExtractor.configure(new MediaServiceConfig.Builder()
                        .forExtractor("audio/mp4a-latm", audioFile, audioPart)
                        .build());
        // Added on the constructor's thread, so the audio track already counts toward the muxer's
        // start.
        int audioTrackIndex = muxer.addTrack(audioTrackFormat);
        audioExtractor.start();

        audioThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Blocks until every track, including video, has been added.
                    muxer.start();
                    while (true) {
                        if (muxer.running) {
                            MediaSample sample = audioExtractor.poll();
                            // Samples read before the camera producer runs, or with time 0, are
                            // polled and dropped. This keeps audio from getting ahead of the first
                            // video frame.
                            if ((sample.info().presentationTimeUs > 0)
                                    && (cameraProducer !=null) && cameraProducer.isRunning()) {
                                muxer.getSourceBuffer(audioTrackIndex)
                                        .fill(sample.buffer().array(), sample.info());
                                muxer.consume(audioTrackIndex);
                            }
                            // End of stream ends the loop. The finally block then gives up this
                            // track's share of the muxer.
                            if (sample.info().isEndOfStream()) {
                                break;
                            }
                        } else {
                            waitForRun();
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                } finally {
                    audioExtractor.release();
                    muxer.stop();
                }

            }
        };
        audioThread.start();

    }

    protected abstract void waitForRun();

    protected abstract int getBitrate();

    /**
     * Stopping the muxer here gives up the video track's share; the muxer closes only after the
     * audio thread also stops.
     */
    private void releaseVideoResources() {
        Log.e(TAG, "releaseVideoResources");
        if (muxer != null) {
            muxer.stop();
        }
        if (videoEncoder != null) {
            videoEncoder.release();
        }
        renderer = null;
    }

    /**
     * If the video thread has not yet built the producer, record() starts the producer and encoder
     * on its first running pass instead.
     */
    public void start() {
        Log.i(TAG, "start()");
        if (cameraProducer != null) {
            cameraProducer.start();
            if (videoEncoder != null) {
                startVideoEncoder();
            }
        }
        muxer.running = true;
    }

    /**
     * Clears both flags before interrupting, so a woken video loop exits. The video thread is
     * joined first, then the audio thread.
     */
    public void stop() {
        Log.e(TAG, " stop");
        muxer.running = false;
        muxer.isInterrupted = true;
        if (videoThread != null) {
            videoThread.interrupt();
            try {
                Log.e(TAG, "videoThread.join()");
                videoThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted while join video thread");
            }
        }
        if (audioThread != null) {
            audioThread.interrupt();
            try {
                Log.e(TAG, "audioThread.join()");
                audioThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted while join audio thread");
            }
        }
    }

}
