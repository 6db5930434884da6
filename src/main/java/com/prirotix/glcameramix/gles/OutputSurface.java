package com.prirotix.glcameramix.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.prirotix.glcameramix.gles.watermark.WatermarkRenderer;
import com.prirotix.glcameramix.utils.ISize;

/**
 * The recording side of the camera picture: an EGL window surface on an encoder's input
 * {@link Surface}, in a context shared with the preview's, where each camera frame of
 * {@link Source} is drawn at {@code resolution} with the watermark and handed on with its
 * presentation time. All calls after construction happen on one (the encoder's) thread.
 */
public class OutputSurface extends EGLContextHolder {

    /** The camera frame to copy: a texture of the shared context and its current transform. */
    public interface Source {
        int getTextureId();

        void getTransformMatrix(float[] matrix);
    }

    private final ISize resolution;
    private final Source source;
    private final float[] texMatrix = new float[16];
    private CameraTextureDrawer drawer;
    private WatermarkRenderer watermarkRenderer;
    private GLSurfaceView.Renderer[] decoratorRenderers = new GLSurfaceView.Renderer[0];

    public OutputSurface(ISize resolution, Source source) {
        this.resolution = resolution;
        this.source = source;
    }

    /**
     * Creates the shared context and the window surface on {@code window}, and the GL objects
     * used to draw into it, on the calling thread.
     */
    public void attach(EGLContext sharedContext, Surface window, GLSurfaceView.Renderer[] decorators) {
        if (source == null) {
            throw new IllegalStateException("no camera frame source");
        }
        createContext(sharedContext, EGL14.EGL_WINDOW_BIT, true);
        surface = EGL14.eglCreateWindowSurface(display, config, window, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroyContext(display, context);
            context = EGL14.EGL_NO_CONTEXT;
            throw new IllegalStateException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        makeCurrent();
        drawer = new CameraTextureDrawer();
        watermarkRenderer = new WatermarkRenderer();
        watermarkRenderer.onSurfaceCreated(null, null);
        watermarkRenderer.onSurfaceChanged(null, resolution.getWidth(), resolution.getHeight());
        if (decorators != null) {
            decoratorRenderers = decorators;
        }
        for (GLSurfaceView.Renderer renderer : decoratorRenderers) {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, resolution.getWidth(), resolution.getHeight());
        }
    }

    /** Draws the source's current frame, the watermark and the decorators, and sends it on. */
    public void drawFrame(long presentationTimeNs) {
        makeCurrent();
        GLES20.glViewport(0, 0, resolution.getWidth(), resolution.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        source.getTransformMatrix(texMatrix);
        drawer.draw(source.getTextureId(), texMatrix);
        watermarkRenderer.onDrawFrame(null);
        for (GLSurfaceView.Renderer renderer : decoratorRenderers) {
            renderer.onDrawFrame(null);
        }
        setPresentationTime(presentationTimeNs);
        swapBuffers();
    }

    @Override
    public void release() {
        if (drawer != null && context != EGL14.EGL_NO_CONTEXT) {
            makeCurrent();
            drawer.release();
            watermarkRenderer.release();
            drawer = null;
            watermarkRenderer = null;
        }
        super.release();
    }
}
