/*
 * Builds a recorder that writes an MPEG-4 file with two tracks: video from the GL renderer and
 * audio from the given audio file. The constructor checks the path, creates the muxer, stores the
 * video settings, sets the timestamp strategy and then starts the video and audio threads. pause()
 * and resume() flip the muxer's shared running flag, which both threads poll.
 */
package com.prirotix.glcameramix.media;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.prirotix.glcameramix.gles.GLSurfaceViewRenderer;
import com.prirotix.glcameramix.utils.ISize;

import java.io.IOException;
import java.security.InvalidParameterException;

public class AVRecorder extends MediaRecorder {

    private final static String TAG = "AVRecorder";
    /**
     * Static, so the most recently constructed recorder sets the name that getVideoFileName()
     * returns for all instances.
     */
    private static String outPath;
    private int bitrate;


    public AVRecorder(GLSurfaceViewRenderer renderer, GLSurfaceView.Renderer[] decoratorRenderers, ISize resolution, ITimeRetriever timeRetriever, int framerate, int bitrate, String outPath, String audioFile) {
        super(audioFile, decoratorRenderers, timeRetriever);
        if (TextUtils.isEmpty(outPath)) {
            throw new InvalidParameterException("Output path can not be empty");
        }
        AVRecorder.outPath = outPath;
        try {
            // Two tracks, video and audio; the muxer starts only after both are added.
            this.muxer = new MediaMuxerWrapper(outPath, 2);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.renderer = renderer;
        this.resolution = resolution;
        this.framerate = framerate;
        this.bitrate = bitrate;
        // Must be set before setupVideoThread, because that thread's camera producer reads
        // muxer.timestampStrategy.
        this.muxer.timestampStrategy = new RecordingTSStrategy();
        setupVideoThread();
        setupAudioThread();
    }


    @Override
    protected int getBitrate() {
        return bitrate;
    }

    public static String getVideoFileName() {
        return outPath;
    }

    @Override
    protected void waitForRun() {
        try {
            synchronized (this) {
                // A 0 ms, 10 ns timeout is rounded up by Object.wait to about one millisecond, so
                // the caller's loop checks running again almost at once.
                wait(0, 10);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupted while waiting for record", e);
        }
    }

    public void pause() {
        // With running false, the video and audio loops call waitForRun instead of writing
        // samples.
        muxer.running = false;
    }

    public void resume() {
        muxer.running = true;
    }

}
