package com.prirotix.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import com.prirotix.glcameramix.gles.OutputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 (or any video MIME) MediaCodec encoder fed through its input {@link Surface}.
 * <p>
 * As a {@link Consumer}: {@link #getSourceBuffer(int)} carries the presentation time of the next
 * frame and {@link #consume()} draws the current camera frame into the input surface (through the
 * {@link OutputSurface}) with that time. As a {@link Producer}: {@link #produce()} moves one
 * encoded buffer to the {@link Muxer}, adding the video track when the output format is known.
 * Everything after construction runs on the recorder's video thread.
 */
public class VideoEncoder implements Consumer, Producer, Configurable {

    private static final String TAG = "VideoEncoder";

    public volatile boolean running = false;

    private final Muxer muxer;
    private final EGLContext sharedContext;
    private final GLSurfaceView.Renderer[] decoratorRenderers;
    private final ByteBufferWrapper frame = new ByteBufferWrapper();
    private final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();

    private MediaCodec codec;
    private Surface inputSurface;
    private OutputSurface outputSurface;
    private OutputFormatChangedListener formatChangedListener;
    private VideoPart currentPart;
    private int trackIndex = -1;
    private boolean endOfStream;

    /**
     * @param sharedContext the preview's EGL context, whose camera texture is drawn into the encoder
     */
    public VideoEncoder(Muxer muxer, EGLContext sharedContext, GLSurfaceView.Renderer[] decoratorRenderers) {
        if (sharedContext == null) {
            throw new IllegalStateException("the camera's GL context is not ready");
        }
        this.muxer = muxer;
        this.sharedContext = sharedContext;
        this.decoratorRenderers = decoratorRenderers;
    }

    /** Creates, configures and starts the encoder for {@code format} (with COLOR_FormatSurface). */
    @Override
    public void configure(MediaFormat format) throws IOException {
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        new SyncMediaCodecConfiguration(codec, format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE).configure();
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public void setVideoFormatChangedListener(OutputFormatChangedListener listener) {
        this.formatChangedListener = listener;
    }

    /** Makes {@code surface} draw into this encoder's input surface (call after {@link #configure}). */
    public void setOutputSurface(OutputSurface surface) {
        if (inputSurface == null) {
            throw new IllegalStateException("configure() first");
        }
        if (outputSurface != null) {
            outputSurface.release();
        }
        surface.attach(sharedContext, inputSurface, decoratorRenderers);
        outputSurface = surface;
    }

    /** The part being recorded; its start is added to every frame's presentation time. */
    public void setCurrentPart(VideoPart part) {
        this.currentPart = part;
    }

    @Override
    public ByteBufferWrapper getSourceBuffer(int trackIndex) {
        return frame;
    }

    @Override
    public void consume(int trackIndex) {
        consume();
    }

    @Override
    public void consume() {
        if (!running || outputSurface == null) {
            return;
        }
        long ptsUs = frame.info.presentationTimeUs + (currentPart != null ? currentPart.getStartTS() : 0L);
        outputSurface.drawFrame(ptsUs * 1000L);
    }

    /**
     * Moves at most one output buffer of the encoder to the muxer without waiting.
     *
     * @return true if there may be more output to take now
     */
    @Override
    public boolean produce() {
        if (codec == null || endOfStream) {
            return false;
        }
        int index = codec.dequeueOutputBuffer(outputInfo, 0);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return false;
        }
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat outputFormat = codec.getOutputFormat();
            Log.i(TAG, "output format " + outputFormat);
            trackIndex = muxer.addTrack(outputFormat);
            if (formatChangedListener != null) {
                formatChangedListener.outputFormatChanged(outputFormat);
            }
            muxer.start();
            return true;
        }
        if (index < 0) {
            // INFO_OUTPUT_BUFFERS_CHANGED: getOutputBuffer(index) is used, nothing to do
            return true;
        }
        ByteBuffer data = codec.getOutputBuffer(index);
        boolean codecConfig = (outputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        if (data != null && !codecConfig && outputInfo.size > 0 && trackIndex >= 0) {
            data.position(outputInfo.offset);
            data.limit(outputInfo.offset + outputInfo.size);
            ByteBufferWrapper sample = muxer.getSourceBuffer(trackIndex);
            sample.buffer = data;
            sample.info.set(outputInfo.offset, outputInfo.size, outputInfo.presentationTimeUs, outputInfo.flags);
            muxer.consume(trackIndex);
        }
        codec.releaseOutputBuffer(index, false);
        if ((outputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            endOfStream = true;
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        running = false;
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
