package com.prirotix.glcameramix.gles;

/**
 * Called by {@link GLSurfaceViewRenderer} on the GL thread (with its GL context current) whenever
 * the drawing surface gets a new size, so that GL objects such as the watermark can be (re)made.
 */
public interface OnAspectRatioChangedCallback {

    void onAspectRatioChanged();
}
