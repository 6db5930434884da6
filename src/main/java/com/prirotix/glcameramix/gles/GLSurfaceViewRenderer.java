package com.prirotix.glcameramix.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.prirotix.glcameramix.gles.watermark.WatermarkRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera preview: owns the camera's SurfaceTexture (an external OES texture), draws
 * each new camera frame on the GLSurfaceView with the watermark and the decorator renderers, and
 * after each frame wakes whoever waits on {@link #syncRec} (the recorder), which then draws the
 * same texture into the encoder through an {@link OutputSurface} in a shared context
 * ({@link #getContext()}, {@link #getOutputSurface()}).
 */
public class GLSurfaceViewRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "GLSurfaceViewRenderer";

    /** Notified (under its own lock) each time a new camera frame is in the texture. */
    public final Object syncRec = new Object();

    private final CameraLaunchCallback cameraLaunchCallback;
    private final GLSurfaceView glSurfaceView;
    private OnAspectRatioChangedCallback onAspectRatioChangedCallback;
    private GLSurfaceView.Renderer[] decoratorRenderers = new GLSurfaceView.Renderer[0];

    private volatile EGLContext eglContext;
    private SurfaceTexture surfaceTexture;   // guarded by syncRec
    private volatile int cameraTextureId;
    private final float[] texMatrix = new float[16];   // guarded by syncRec
    private final float[] drawMatrix = new float[16];
    private CameraTextureDrawer drawer;
    private WatermarkRenderer watermarkRenderer;

    private final OutputSurface.Source outputSource = new OutputSurface.Source() {
        @Override
        public int getTextureId() {
            return cameraTextureId;
        }

        @Override
        public void getTransformMatrix(float[] matrix) {
            synchronized (syncRec) {
                System.arraycopy(texMatrix, 0, matrix, 0, 16);
            }
        }
    };

    public GLSurfaceViewRenderer(CameraLaunchCallback cameraLaunchCallback, GLSurfaceView glSurfaceView) {
        this.cameraLaunchCallback = cameraLaunchCallback;
        this.glSurfaceView = glSurfaceView;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    public void setOnAspectRatioChangedCallback(OnAspectRatioChangedCallback callback) {
        this.onAspectRatioChangedCallback = callback;
    }

    /** Extra renderers drawn over the camera picture on screen; set before the GL thread starts. */
    public void setDecoratorRenderers(GLSurfaceView.Renderer[] renderers) {
        this.decoratorRenderers = renderers == null ? new GLSurfaceView.Renderer[0] : renderers;
    }

    /** The GL thread's EGL context (null until the surface is created); share it to see the camera texture. */
    public EGLContext getContext() {
        return eglContext;
    }

    /** The camera frame as seen from a context shared with {@link #getContext()}. */
    public OutputSurface.Source getOutputSurface() {
        return outputSource;
    }

    public SurfaceTexture getSurfaceTexture() {
        synchronized (syncRec) {
            return surfaceTexture;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        eglContext = EGL14.eglGetCurrentContext();
        cameraTextureId = GlUtil.createExternalTexture();
        SurfaceTexture texture = new SurfaceTexture(cameraTextureId);
        texture.setOnFrameAvailableListener(this);
        SurfaceTexture previous;
        synchronized (syncRec) {
            previous = surfaceTexture;
            surfaceTexture = texture;
        }
        if (previous != null) {
            previous.release();
        }
        drawer = new CameraTextureDrawer();
        watermarkRenderer = new WatermarkRenderer();
        watermarkRenderer.onSurfaceCreated(gl, config);
        for (GLSurfaceView.Renderer renderer : decoratorRenderers) {
            renderer.onSurfaceCreated(gl, config);
        }
        if (cameraLaunchCallback != null) {
            cameraLaunchCallback.setPreviewTexture(texture);
            cameraLaunchCallback.startPreview();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        watermarkRenderer.onSurfaceChanged(gl, width, height);
        for (GLSurfaceView.Renderer renderer : decoratorRenderers) {
            renderer.onSurfaceChanged(gl, width, height);
        }
        if (onAspectRatioChangedCallback != null) {
            // under syncRec so that the recorder never sees a half-made watermark
            synchronized (syncRec) {
                try {
                    onAspectRatioChangedCallback.onAspectRatioChanged();
                } catch (RuntimeException e) {
                    Log.e(TAG, "onAspectRatioChanged failed", e);
                }
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (syncRec) {
            if (surfaceTexture == null) {
                return;
            }
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                Log.w(TAG, "updateTexImage failed", e);
                return;
            }
            surfaceTexture.getTransformMatrix(texMatrix);
            System.arraycopy(texMatrix, 0, drawMatrix, 0, 16);
            // make the new frame visible to the shared (recording) context before waking it
            GLES20.glFlush();
            syncRec.notifyAll();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawer.draw(cameraTextureId, drawMatrix);
        watermarkRenderer.onDrawFrame(gl);
        for (GLSurfaceView.Renderer renderer : decoratorRenderers) {
            renderer.onDrawFrame(gl);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glSurfaceView.requestRender();
    }

    public void onPause() {
        glSurfaceView.onPause();
    }

    public void onResume() {
        glSurfaceView.onResume();
    }

    /** Releases the camera SurfaceTexture; GL objects go with the view's context. */
    public void release() {
        synchronized (syncRec) {
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }
}
