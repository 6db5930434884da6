/*
 * Base controller that ties an Android camera to an OpenGL ES 2 preview and chooses the preview
 * and recording sizes. The constructor gives the GLSurfaceView a GLSurfaceViewRenderer whose
 * callback calls back into the subclass's setPreviewTexture and startPreview, so the renderer
 * decides when the camera gets its texture. initUI then reads display size and rotation and takes
 * the first working size from CameraProperties as the video dimensions. setupPreviewAspectRatio
 * uses those dimensions to pick sizes from requiredSizes. The camera id is a static field shared
 * by every instance.
 */
package com.prirotix.glcameramix.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.prirotix.R;
import com.prirotix.glcameramix.gles.CameraLaunchCallback;
import com.prirotix.glcameramix.gles.GLSurfaceViewRenderer;
import com.prirotix.glcameramix.gles.watermark.WatermarkRenderer;
import com.prirotix.glcameramix.utils.Size;
import com.prirotix.glcameramix.utils.Utils;
import com.prirotix.glcameramix.widget.AspectRatioGlSurfaceView;
import com.prirotix.glcameramix.widget.AspectRatioRelativeLayout;
import com.prirotix.voicy.Duet.DuetVideoRecordActivity;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractCamera {

    private static final int BITRATE_1080P = 10000000;  //10 Mbits
    private static final int BITRATE_720P = 6000000;  //6 Mbits

    private static final int BITRATE_480P = 1000000;  //1Mbits
    private static final int BITRATE_DEFAULT = 400000;  //400kbits

    /**
     * Static, so all camera instances and switchCamera see the same id.
     */
    public static int currentCamID;
    private final static String LOG_TAG = "AbstractCamera";

    public ArrayList<Rect> controlAreaLimits;
    public  boolean isFlashActive = false;
    final CameraProperties currentCameraProperties;
    public int screenWidth;
    public int screenHeight;
    Handler uiHandler;
    OnFlashChangedListener onFlashChangedlistener;
    AspectRatioGlSurfaceView glSurfaceView;
    GLSurfaceViewRenderer renderer;
    Size workingSize;
    boolean isAutoFocus;
    protected Context context;
    Size newSize;
    /**
     * Candidate sizes for setupPreviewAspectRatio; it must be non-null by then, because
     * getOptimalPreviewSize iterates it directly.
     */
    List<Size> requiredSizes = null;
    int previewW;
    int previewH;
    int screenRotationDegrees;
    private WatermarkRenderer watermarkRenderer;
    private AspectRatioRelativeLayout mainContainer;
    private int frameRate = 30;
    private int videoHeight = 0;
    private int videoWidth = 0;
    boolean isRotated = false;
    private boolean fromSoundboard;


    public AbstractCamera(final Context context,
                          final AspectRatioGlSurfaceView glSurfaceView,
                          final CameraProperties currentCameraProperties,
                          final GLSurfaceView.Renderer[] demoRenderers,
                          boolean isSoundboard) {
        fromSoundboard = isSoundboard;
        this.context = context;
        this.currentCameraProperties = currentCameraProperties;


        if (this.glSurfaceView == null) {
            this.glSurfaceView = glSurfaceView;
            // Must come before setRenderer, since GLSurfaceView fixes the EGL client version when
            // the renderer is installed.
            this.glSurfaceView.setEGLContextClientVersion(2);
            renderer = new GLSurfaceViewRenderer(new CameraLaunchCallback() {
                private static final int ATTEMPT = 3;

                @Override
                public void setPreviewTexture(SurfaceTexture surfaceTexture) {
                    // The camera may still be busy; retry a few times with a pause in between
                    for (int i = 0; i < ATTEMPT; i++) {
                        try{
                            AbstractCamera.this.setPreviewTexture(surfaceTexture);
                            break;
                        }
                        catch (OldCamera.OldCameraException ce){
                            waiting(1000L);
                        }
                    }
                }

                // wait() needs the monitor of this callback object. Nothing calls notify on it, so
                // this acts as a timed pause of about the given millis.
                private void waiting(long millis){
                    synchronized (this){
                        try {
                            wait(millis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void startPreview() {
                    AbstractCamera.this.startPreview();
                }
            }, this.glSurfaceView);


            // The context must really be the matching activity type, otherwise the cast throws
            // ClassCastException.
            if(fromSoundboard){
                renderer.setOnAspectRatioChangedCallback((NewVideoRecordActivity)context);
            }
            else{
                renderer.setOnAspectRatioChangedCallback((DuetVideoRecordActivity)context);
            }

            watermarkRenderer = watermarkRenderer;

            renderer.setDecoratorRenderers(demoRenderers);

            this.glSurfaceView.setRenderer(renderer);
            // Frames are drawn only when a render is requested. This must follow setRenderer,
            // because the render thread does not exist before then.
            this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        }
    }

    /**
     * The context must be an Activity. Call this on a thread with a Looper, such as the UI thread,
     * because new Handler() binds to the calling thread's looper.
     */
    final void initUI() {
        final DisplayMetrics dm = new DisplayMetrics();
        final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenRotationDegrees = Utils.displayRotationToDegrees(display.getRotation());

        uiHandler = new Handler();

        if(fromSoundboard){
            mainContainer = ((NewVideoRecordActivity) context).findViewById(R.id.main_container);
            mainContainer.setCameraController(this);
        }
        // Runs last so the flash flag and video size are reset after the UI state is captured.
        updateCamProperties();
    }

    protected void updateCamProperties() {
        isFlashActive = false;

        // Takes the first working size as the video size and throws if the list is empty.
        workingSize = currentCameraProperties.getWorkingSizes().get(0);
        videoHeight = workingSize.getHeight();
        videoWidth = workingSize.getWidth();
    }

    public void onCamPause() {
        renderer.onPause();
    }

    public void onCamResume() {
        renderer.onResume();
    }

    public void onCamDestroy() {
        if (renderer != null) {
            renderer.release();
        }
    }

    public abstract Size getFrameResolution(int frameType);

    public abstract void release();

    public abstract void setPreviewTexture(SurfaceTexture texture);

    public void setRecordingSurface(Surface surface) {
    }

    public abstract void setWhiteBalanceModeValue(int whiteBalanceModeValue);

    protected abstract void setBrightnessValue(int brightnessValue);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean toggleAutoFocus();

    public abstract int getZoomValue();

    public abstract int getBrightnessValue();

    public int getFrameRate() {
        return frameRate;
    }

    public abstract boolean checkCameraIsNull();

    /**
     * Copies the shared static id into the properties. The returned string is always empty.
     */
    public String switchCamera() {
        currentCameraProperties.setCameraID(currentCamID);
        return "";
    }

    public abstract void reOpenCamera();

    public abstract void reflectCamera();

    public Size getSelectedSize() {
        return workingSize;
    }

    public void setZoomCounter(int counter) {

    }

    public void setControlAreaLimits(final ArrayList<Rect> controlAreaLimits) {
        this.controlAreaLimits = controlAreaLimits;
    }

    /**
     * Example with video 1920x1080: ratio 1.778 picks newSize. The preview call receives w=1080,
     * h=1920, which swaps the usual argument order.
     */
    public void setupPreviewAspectRatio() {
        double ratio = ((double) videoWidth) / ((double) videoHeight);
        newSize = getOptimalVideoPictureSize(requiredSizes, ratio);
        final Size previewSize = getOptimalPreviewSize(requiredSizes, videoHeight, videoWidth);
        previewW = previewSize.getWidth();
        previewH = previewSize.getHeight();
    }

    /**
     * Matches only exact width and height pairs through Size.equals. Aspect ratio alone does not
     * count.
     */
    boolean isPictureSizeSupported(Camera.Parameters parameters, Size size) {
        for (Camera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (size.equals(new Size(pictureSize.width, pictureSize.height)))
                return true;
        }
        return false;
    }

    /**
     * Returns the first size in list order within 0.05 of the target. For 1.778, 1280x720 (1.778)
     * matches, while 640x480 (1.333, off by 0.44) does not. A null list yields null.
     */
    private Size getOptimalVideoPictureSize(final List<Size> sizes, final double targetRatio) {
        final double ASPECT_TOLERANCE = 0.05;

        if (sizes == null) return null;

        Size optimalSize = null;

        // Try to find a size matching the aspect ratio
        for (Size size : sizes) {
            final double ratio = (double) size.getWidth() / size.getHeight();

            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                optimalSize = size;
                break;
            }
        }

        // No size matches the aspect ratio; fall back to the closest one.
        if (optimalSize == null) {
            optimalSize = getClosestSize(sizes, targetRatio);
        }

        return optimalSize;
    }

    /**
     * The strict < keeps the earliest of equally close sizes. An empty list returns null.
     */
    private Size getClosestSize(final List<Size> sizes, final double targetRatio) {
        double minDiff;
        minDiff = Double.MAX_VALUE;
        Size optimalSize = null;
        for (final Size size : sizes) {
            final double ratio = (double) size.getWidth() / size.getHeight();

            if (Math.abs(ratio - targetRatio) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(ratio - targetRatio);
            }
        }
        return optimalSize;
    }

    private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final List<Size> collectedSizes = new ArrayList<>();

        for (final Size size : sizes) {
            // Integer division decides this. With w=1080, h=1920, a 1280x720 size gives
            // 1280*1080/1920 = 720, so it matches.
            if (size.getHeight() == size.getWidth() * w / h) {
                collectedSizes.add(size);
            }
        }
        // Among the matches the smallest area wins. With no match, the first listed size is used,
        // and an empty list throws.
        return collectedSizes.size() > 0 ? Collections.min(collectedSizes, new CompareSizesByArea()) : sizes.get(0);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public GLSurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public CameraProperties getCurrentCameraProperties() {
        return currentCameraProperties;
    }

    /**
     * Compares the shared id with the front-facing constant, so it assumes ids equal facing
     * values.
     */
    public boolean isFrontCamera() {
        return currentCamID == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public interface OnFlashChangedListener {
        void onFlashChanged(boolean isFlash);
    }

    /**
     * Uses the on-screen visible rectangle, so a view that is partly off-screen reports a smaller
     * size and a hidden one can report 0x0.
     */
    public Size getViewSize() {
        final Rect rect = new Rect();
        glSurfaceView.getGlobalVisibleRect(rect);
        return new Size(rect.width(), rect.height());
    }


    public interface OnZoomAvailableChangedListener {

        void onZoomAvailableChanged(boolean isZoomAvailable);
    }

    private double getRatioForPreview() {
        // Ratio of the high-quality camcorder profile for the current camera id, for example
        // 1920/1080 = 1.778.
        final CamcorderProfile camcorderProfile = CamcorderProfile.get(currentCamID, CamcorderProfile.QUALITY_HIGH);
        return (double) camcorderProfile.videoFrameWidth / (double) camcorderProfile.videoFrameHeight;
    }

    public int getBitrate(){
        // The switch has only a default branch, so this always returns the 10 Mbit value.
        switch (2){
            default:
                return BITRATE_1080P;
        }
    }

    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(final Size lhs, final Size rhs) {
            // Multiplies in long so large sizes cannot overflow int, and signum reduces the
            // difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

}
