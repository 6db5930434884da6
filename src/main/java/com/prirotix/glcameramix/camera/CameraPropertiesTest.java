/*
 * Queries each camera through the legacy android.hardware.Camera API and turns its parameters into
 * CameraProperties. get runs the scan: for each camera index it opens the device, feeds flash,
 * zoom, white balance, video sizes, fps ranges and exposure range into a Builder, builds, then
 * releases the camera before opening the next. Each build overwrites cameraProperties, so only the
 * last camera's result is returned.
 */
package com.prirotix.glcameramix.camera;

import android.hardware.Camera;
import android.text.TextUtils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CameraPropertiesTest {
    private static final String LOG_TAG = "CameraPropertiesTest";

    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Read once when the object is created; with zero cameras the loop never runs and get returns
     * null.
     */
    private final int numberOfCameras = Camera.getNumberOfCameras();
    private CameraProperties cameraProperties;

    private void testOldCamera() {
        List<Camera.Size> videoSizes;
        CameraProperties.Builder builder;
        for (int i = 0; i < numberOfCameras; i++) {
            mCamera = Camera.open(i);
            parameters = mCamera.getParameters();
            videoSizes = fetchSupportedSizes(parameters);
            final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            boolean isFlash = false;
            if (supportedFlashModes != null) {
                // Flash counts only if a current mode is reported and more than one mode exists,
                // so a list with a single mode gives false.
                isFlash = !TextUtils.isEmpty(parameters.getFlashMode()) && supportedFlashModes.size() > 1;
            }
            // Exposure compensation is stored as the total step span, e.g. max 12 and min -12 give
            // 24.
            builder = new CameraProperties.Builder(i)
                    .flash(isFlash)
                    .zoom(parameters.getMaxZoom() > 0)
                    .supportedWhiteBalance(parameters.getSupportedWhiteBalance())
                    .supportedVideoSizesOld(videoSizes)
                    .supportedFpsRanges(parameters)
                    .maxExposureCompensation(parameters.getMaxExposureCompensation() + Math.abs(parameters.getMinExposureCompensation()));
            cameraProperties = builder.build();
            // Released before the next index is opened; the built properties keep no reference to
            // the camera.
            mCamera.release();
            mCamera = null;
        }
    }





    /**
     * Returns sizes usable for both preview and video: the set intersection when video sizes are
     * reported, else all preview sizes. The intersection relies on Camera.Size equality and
     * hashing, and its order is unspecified, which the sort in build makes irrelevant.
     */
    private List<Camera.Size> fetchSupportedSizes(Camera.Parameters parameters) {
        final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        final List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
        final List<Camera.Size> sizes = new ArrayList<>();
        if (supportedVideoSizes != null) {
            final Set<Camera.Size> pre = Sets.newHashSet(previewSizes);
            final Set<Camera.Size> supported = Sets.newHashSet(supportedVideoSizes);
            final Set<Camera.Size> intersection = Sets.intersection(pre, supported);
            sizes.addAll(intersection);
        } else {
            sizes.addAll(previewSizes);
        }
        return sizes;
    }

    public CameraProperties get() {
        testOldCamera();
        return cameraProperties;
    }

}
