/*
 * Gives GLSurfaceView an OpenGL ES 2.0 context that shares its objects with sharedContext when one
 * is given, so textures and programs made in either context work in both. destroyContext only adds
 * logging when the destroy fails.
 */
package com.prirotix.glcameramix.gles;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the GLSurfaceView's OpenGL ES 2.0 context share its objects with {@code sharedContext}
 * (see {@link BufferContextSurface#getKhronosContext()}).
 */
public class EGLContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final String TAG = "EGLContextFactory";
    /**
     * EGL10 has no constant for this attribute, so its value is written out; the 2 in
     * createContext asks for ES 2.0.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final EGLContext sharedContext;

    /** @param sharedContext context to share with; null for none */
    public EGLContextFactory(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // A null sharedContext falls back to EGL_NO_CONTEXT, which gives an unshared context.
        return egl.eglCreateContext(display, eglConfig,
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, attribs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        if (!egl.eglDestroyContext(display, context)) {
            Log.e(TAG, "eglDestroyContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }
}
