package com.prirotix.glcameramix.gles;

import android.graphics.SurfaceTexture;

/**
 * Called by {@link GLSurfaceViewRenderer} on the GL thread once the camera texture exists:
 * the camera is pointed at the texture and its preview is started.
 */
public interface CameraLaunchCallback {

    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void startPreview();
}
