/*
 * Drives an android.hardware.Camera preview into a SurfaceTexture, with sizes, fps and orientation
 * taken from the inherited camera state. The constructor opens the camera and pushes one batch of
 * parameters. The pause, resume, reopen and switch paths each release or open the device and then
 * re-apply the texture and preview size before starting the preview. Focus, white balance,
 * exposure and zoom setters each fetch a fresh Parameters copy from the device, change it and
 * write it back. The camera id, required sizes and renderer live in the superclass and must be set
 * before these paths run.
 */
package com.prirotix.glcameramix.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.prirotix.glcameramix.utils.Size;
import com.prirotix.glcameramix.widget.AspectRatioGlSurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 使用旧camera做预览，android.hardware.camera
 */
public class OldCamera extends AbstractCamera {

    /**
     * Unchecked, so setPreviewTexture can report a camera that is not open without callers having
     * to catch it.
     */
    public static class OldCameraException extends RuntimeException {
        public OldCameraException() {
        }

        public OldCameraException(String detailMessage) {
            super(detailMessage);
        }

        public OldCameraException(String message, Throwable cause) {
            super(message, cause);
        }

        public OldCameraException(Throwable cause) {
            super(cause);
        }
    }

    private static final String LOG_TAG = OldCamera.class.getSimpleName();
    /**
     * Vendor parameter key; the constructor turns it off only when the matching supported flag
     * reads "true".
     */
    private static final String DYNAMIC_FRAME_RATE = "dynamic-frame-rate";
    private static final String DYNAMIC_FRAME_RATE_SUPPORTED = DYNAMIC_FRAME_RATE + "-supported";
    private static final String FALSE = "false";
    private static final String TRUE = "true";

    private Camera mCamera;
    private boolean isPreviewOn;
    /**
     * Only assigned in onCamResume; the other paths use local copies from getCameraParameters.
     */
    private Camera.Parameters params;
    /**
     * Remembered so that onCamResume can reattach the same texture after onCamPause released the
     * camera.
     */
    private SurfaceTexture previewTexture;

    /**
     * Degrees passed to setDisplayOrientation, computed once in the constructor and reused on
     * resume and by reflectCamera.
     */
    private int cameraOrientation;

    /**
     * Last zoom step computed by setZoomCounter, kept even when it was not applied.
     */
    private int zoomVal;

    public OldCamera(Context context, AspectRatioGlSurfaceView glSurfaceView, CameraProperties frameSizes, GLSurfaceView.Renderer[] rendererList, boolean isRecordVideo) {
        super(context, glSurfaceView, frameSizes, rendererList, isRecordVideo);
        try {
            // A failed open leaves mCamera null; later steps then skip parameter setup because cp
            // is null.
            mCamera = android.hardware.Camera.open(currentCamID);
        } catch (Exception e) {
            // TODO Camera.open catch exception if camera in use
            Log.e(LOG_TAG, "FAILED TO OPEN CAMERA", e);
        }
        initUI();
        Camera.Parameters cp = getCameraParameters();
        int[] fps = frameSizes.getWorkingFps();

        requiredSizes = frameSizes.getWorkingSizes();

        // Without a camera, no parameters are applied, but requiredSizes is still set.
        if (cp == null)
            return;

        cp.setPreviewFpsRange(fps[0], fps[1]);

        if (TRUE.equals(cp.get(DYNAMIC_FRAME_RATE_SUPPORTED))) {
            cp.set(DYNAMIC_FRAME_RATE, FALSE);
        }
        cp.setAutoWhiteBalanceLock(false);
        setupPreviewAspectRatio(cp);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCamID, info);

        // Front camera output is mirrored, so its angle is summed and negated. Example: sensor
        // 270, screen 90 gives (270+90)%360=0, then (360-0)%360=0. For back camera sensor 90,
        // screen 0: (90-0+360)%360=90.
        if (currentCamID == 1) {
            cameraOrientation = (info.orientation + screenRotationDegrees) % 360;
            cameraOrientation = (360 - cameraOrientation) % 360;
        } else {
            cameraOrientation = (info.orientation - screenRotationDegrees + 360) % 360;
        }

        if (null != mCamera) {
            mCamera.setDisplayOrientation(cameraOrientation);
        }

        if (isFocusModeSupported()) {
            cp.setFocusMode("continuous-video");
        }
        cp.setRecordingHint(true);
        // Overrides the working range only if a fixed range of exactly 30 is listed; otherwise the
        // range set above stays.
        chooseFixedPreviewFps(cp, 30);
        setCameraParameters(cp);
    }


    /**
     * Returns the chosen fixed rate, or a guess from the current range that is logged but not
     * applied. Example: current range [15000,30000] gives 15000; [30000,30000] gives 30000.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        List<int[]> supported = parms.getSupportedPreviewFpsRange();

        for (int[] entry : supported) {
            if ((entry[0] == entry[1]) && (entry[0] == desiredThousandFps)) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }

        int[] tmp = new int[2];
        parms.getPreviewFpsRange(tmp);
        int guess;
        if (tmp[0] == tmp[1]) {
            guess = tmp[0];
        } else {
            guess = tmp[1] / 2;
        }

        Log.d("Fabric", "Couldn't find match for " + desiredThousandFps + ", using " + guess);
        return guess;
    }


    @Override
    public boolean checkCameraIsNull() {
        return mCamera == null;
    }

    @Override
    public void release() {
        if (mCamera != null) {
            try {
                // Detaching the texture before release keeps the texture free for the next camera
                // opened on it.
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void startPreview() {
        // The flag makes repeated start calls harmless; stopPreview mirrors it.
        if (!isPreviewOn && mCamera != null) {
            isPreviewOn = true;
            mCamera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (isPreviewOn && mCamera != null) {
            isPreviewOn = false;
            mCamera.stopPreview();
        }
    }

    @Override
    public void onCamPause() {
        super.onCamPause();
        stopPreview();
        // Releasing on pause frees the device for other apps; onCamResume reopens it.
        release();
    }

    @Override
    public void onCamResume() {
        super.onCamResume();
        try {
            // Reopens only when pause released the camera; exceptions here are logged and the
            // preview stays off.
            if (null == mCamera)
                mCamera = Camera.open(currentCamID);

            mCamera.setPreviewTexture(previewTexture);
            params = mCamera.getParameters();
            setupPreviewAspectRatio(params);
            setCameraParameters(params);
            startPreview();
            // Set after startPreview so the stored orientation is re-applied to the fresh device.
            mCamera.setDisplayOrientation(cameraOrientation);
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED TO OPEN CAMERA");
        }
    }

    private void setupPreviewAspectRatio(Camera.Parameters cp) {
        // The superclass computes previewW, previewH and newSize; the picture size is set only
        // when supported.
        super.setupPreviewAspectRatio();
        cp.setPreviewSize(previewW, previewH);
        if (isPictureSizeSupported(cp, newSize))
            cp.setPictureSize(newSize.getWidth(), newSize.getHeight());
    }

    private boolean isFlashAvailable(Camera.Parameters cp) {
        return !TextUtils.isEmpty(cp.getFlashMode());
    }

    private boolean isFocusModeSupported() {
        Camera.Parameters parameters = getCameraParameters();
        List<String> supportedModes = parameters.getSupportedFocusModes();
        return supportedModes.contains("continuous-video");
    }

    private void setCameraParameters(Camera.Parameters cp) {
        if (mCamera != null) {
            mCamera.setParameters(cp);
        }
    }

    private Camera.Parameters getCameraParameters() {
        return mCamera == null ? null : mCamera.getParameters();
    }

    @Override
    public void setPreviewTexture(SurfaceTexture st) {
        // Stored before the null check so onCamResume can still attach it once a camera exists.
        previewTexture = st;
        if (mCamera == null)
            throw new OldCameraException("android.hardware.camera not ready");
        try {
            mCamera.setPreviewTexture(st);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reOpenCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }

        // Any failure while opening or configuring is only printed, leaving mCamera possibly null.
        try {
            mCamera = android.hardware.Camera.open(currentCamID);
            updateCamProperties();
            requiredSizes = currentCameraProperties.getWorkingSizes();
            // Uses the renderer's texture rather than previewTexture, so the preview goes to what
            // the renderer currently draws.
            SurfaceTexture st = renderer.getSurfaceTexture();
            mCamera.setPreviewTexture(st);
            android.hardware.Camera.Parameters cp = getCameraParameters();
            setupPreviewAspectRatio(cp);
            setCameraParameters(cp);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean toggleAutoFocus() {
        Camera.Parameters cp = getCameraParameters();
        // Re-reads the real mode, so the inherited flag follows the device and not earlier
        // toggles.
        isAutoFocus = isAutoFocusEnabled(cp);
        boolean isFocused = true;
        // Toggles only when both continuous-video and macro are supported; otherwise nothing
        // changes and true is returned.
        if (cp.getSupportedFocusModes().contains("continuous-video") && cp.getSupportedFocusModes().contains("macro")) {
            if (!isAutoFocus)
                enableAutoFocus(cp);
            else {
                disableAutoFocus(cp);
                // False is returned only when switching from continuous-video to macro.
                isFocused = isAutoFocus = false;
            }
            saveCameraParameters(cp);
        }
        return isFocused;
    }

    private boolean isAutoFocusEnabled(Camera.Parameters cp) {
        return android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(cp.getFocusMode());
    }

    private void enableAutoFocus(Camera.Parameters cp) {
        cp.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private void disableAutoFocus(Camera.Parameters cp) {
        cp.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
    }

    private void saveCameraParameters(Camera.Parameters cp) {
        // Writes parameters only for camera id 0, so toggles on other cameras change nothing on
        // the device.
        if (currentCamID == 0)
            setCameraParameters(cp);
    }

    @Override
    public void setWhiteBalanceModeValue(int value) {
        android.hardware.Camera.Parameters cp = getCameraParameters();
        List<String> supportedWhiteBalanceList = currentCameraProperties.getSupportedWhiteBalance();
        if (supportedWhiteBalanceList.size() > 0) {
            // Out-of-range indexes are clamped. Example: 5 modes and value 7 select index 4; value
            // -2 selects index 0.
            if (value >= supportedWhiteBalanceList.size()) {
                value = supportedWhiteBalanceList.size() - 1;
            } else if (value < 0) {
                value = 0;
            }

            String whiteBalance = supportedWhiteBalanceList.get(value);
            Log.w(LOG_TAG, "Setting White Balance: " + whiteBalance);
            cp.setWhiteBalance(whiteBalance);
            mCamera.setParameters(cp);
        }
    }

    public void cameraAutoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        mCamera.autoFocus(autoFocusCallback);
    }

    @Override
    protected void setBrightnessValue(int value) {
        Camera.Parameters cp = getCameraParameters();
        // Values outside the device's exposure compensation range are ignored.
        if (isValueMatchParams(value, cp)) {
            cp.setExposureCompensation(value);
            mCamera.setParameters(cp);
        }
    }

    private boolean isValueMatchParams(int value, Camera.Parameters cp) {
        return value >= cp.getMinExposureCompensation() && value <= cp.getMaxExposureCompensation();
    }

    @Override
    public int getBrightnessValue() {
        return getCameraParameters().getExposureCompensation();
    }

    /**
     * Shifts x down by half of range while keeping the result between -1000 and 1000 minus half
     * the range. Example: x=900, range=300 gives 850; x=100 gives -50.
     */
    private int clamp(int x, int range) {
        int nx;

        /* clamp the input value */
        if (Math.abs(x) + range / 2 > 1000) {
            if (x > 0)
                nx = 1000 - range / 2;
            else
                nx = range / 2 - 1000;
        } else {
            nx = x - range / 2;
        }

        return nx;
    }

    /**
     * Returns the zoom value last applied through setZoomCounter.
     */
    @Override
    public int getZoomValue() {
        return zoomVal;
    }

    @Override
    public void setZoomCounter(int zoomCounter) {
        super.setZoomCounter(zoomCounter);
        Camera.Parameters cp = getCameraParameters();
        if (cp != null) {
            int maxZoom = cp.getMaxZoom();
            // Maps a 0..100 counter onto the device's zoom steps. Example: counter 50 with maxZoom
            // 60 gives 30; counter 100 gives 60, which fails the check below and is not applied.
            zoomVal = (int) (zoomCounter * (float) maxZoom / 100.0f);
            Log.w(LOG_TAG, "OldCamera setZoomCounter() maxZoom [" + maxZoom + "]"
                    + " zoomVal [" + zoomVal + "]");
            if (zoomVal < maxZoom) {
                cp.setZoom(zoomVal);
                setCameraParameters(cp);
            }
        }

    }

    @Override
    public void reflectCamera() {
        // Alternates between a fixed 180 degrees and the computed orientation on each call.
        if (isRotated == false) {
            mCamera.setDisplayOrientation(180);
            isRotated = true;
        } else {
            mCamera.setDisplayOrientation(cameraOrientation);
            isRotated = false;
        }
    }

    @Override
    public Size getFrameResolution(int frameResolution) {
        // Indexes past the end return the last size instead of failing.
        if (frameResolution >= requiredSizes.size())
            return requiredSizes.get(requiredSizes.size() - 1);
        return requiredSizes.get(frameResolution);
    }

    @Override
    public String switchCamera() {
        super.switchCamera();
        String cameraFacing = null;
        Log.w("SOCKET", "Switching Camera");
        // With a single camera nothing is released or opened and null is returned.
        if (mCamera != null && android.hardware.Camera.getNumberOfCameras() > 1) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }

        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            // Flips between ids 0 and 1; the returned string names the facing now in use.
            if (currentCamID == 0) {
                cameraFacing = "CameraFront";
                currentCamID = 1;
            } else {
                cameraFacing = "CameraBack";
                currentCamID = 0;
            }
            try {
                mCamera = android.hardware.Camera.open(currentCamID);
                updateCamProperties();
                requiredSizes = currentCameraProperties.getWorkingSizes();
                SurfaceTexture st = renderer.getSurfaceTexture();
                mCamera.setPreviewTexture(st);
                android.hardware.Camera.Parameters cp = getCameraParameters();
                // Continuous-video focus is re-applied here because a newly opened camera starts
                // with default parameters.
                if (isFocusModeSupported())
                    cp.setFocusMode("continuous-video");
                setupPreviewAspectRatio(cp);
                setCameraParameters(cp);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cameraFacing;
    }
}
