package com.prirotix.glcameramix.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/**
 * An off-screen EGL context with a width x height pbuffer surface. It is the root of a share group:
 * {@link EGLContextFactory} makes the GLSurfaceView's context share with it (through
 * {@link #getKhronosContext()}), and contexts made with it as {@code sharedContext} see the same
 * textures.
 */
public class BufferContextSurface extends EGLContextHolder {

    private static final String TAG = "BufferContextSurface";

    private final javax.microedition.khronos.egl.EGLContext khronosContext;

    /**
     * @param textureTarget target of the textures shared through this context:
     *                      {@link GLES20#GL_TEXTURE_2D} or {@link GLES11Ext#GL_TEXTURE_EXTERNAL_OES}
     */
    public BufferContextSurface(int width, int height, EGLContext sharedContext, int textureTarget) {
        if (textureTarget != GLES20.GL_TEXTURE_2D && textureTarget != GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            throw new IllegalArgumentException("unsupported texture target 0x" + Integer.toHexString(textureTarget));
        }
        createContext(sharedContext, EGL14.EGL_PBUFFER_BIT, false);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, Math.max(1, width), EGL14.EGL_HEIGHT, Math.max(1, height), EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroyContext(display, context);
            throw new IllegalStateException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        // The EGL10 (javax.microedition.khronos) handle of the same context, for GLSurfaceView's factories.
        makeCurrent();
        javax.microedition.khronos.egl.EGLContext current;
        try {
            current = ((EGL10) javax.microedition.khronos.egl.EGLContext.getEGL()).eglGetCurrentContext();
        } catch (LinkageError e) {
            // no native EGL10 binding (e.g. on a JVM test host): nothing can share with this context
            Log.w(TAG, "EGL10 unavailable: " + e);
            current = null;
        }
        khronosContext = current;
        makeNothingCurrent();
    }

    public BufferContextSurface(EGLContext sharedContext, int textureTarget) {
        this(1, 1, sharedContext, textureTarget);
    }

    /** The same context as an EGL10 handle, for {@link EGLContextFactory}; null if EGL10 is unavailable. */
    public javax.microedition.khronos.egl.EGLContext getKhronosContext() {
        return khronosContext;
    }
}
