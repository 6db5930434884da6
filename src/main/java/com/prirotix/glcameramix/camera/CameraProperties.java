/*
 * Collects one camera's capabilities through a fluent Builder and, on build, derives the list of
 * working video sizes. The Builder gathers the raw values: white balance modes, video sizes,
 * exposure range, flash, zoom, focus distance and a chosen preview fps range. build copies them
 * into a new instance and then runs matchWithRequired, which filters the supported sizes against
 * the fixed requiredSizes table. The resulting workingSizes holds at most one required size per
 * height, largest height first. The supportedVideoSizes list is shared with whoever passed it to
 * the Builder, and build reorders it in place.
 */
package com.prirotix.glcameramix.camera;

import android.hardware.Camera;

import com.prirotix.glcameramix.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraProperties {
    private static final String LOG_TAG = "CameraProperties";
    /**
     * Prepended to the camera number to form key, so camera 0 gets "CAM0".
     */
    public static final String PREFIX = "CAM";

    private int cameraID;
    private String key;
    private List<String> supportedWhiteBalance;
    private List<Size> supportedVideoSizes;
    private int maxExposureCompensation;
    private int[] workingFps;
    private boolean isFlash;
    private boolean isZoomAvailable;
    private float minFocusDistance;
    /**
     * Filled only by parseWorkingPreviewSizes during build, so it stays empty for instances made
     * with the public constructor.
     */
    private List<Size> workingSizes = new ArrayList<>();
    /**
     * Sizes a camera must report to be offered as working; matching relies on Size equality
     * against each supported size.
     */
    Size[] requiredSizes = {
            new Size(640, 480),
            new Size(720, 480),
            new Size(1280, 720),
            new Size(1440, 1080),
            new Size(1920, 1080)
    };
 int requiredFPS = 30;

    /**
     * Leaves every field at its default; working sizes are not computed, because matchWithRequired
     * runs only from Builder.build.
     */
    public CameraProperties() {

    }

    /**
     * Copies the Builder's values by reference, so the lists and the fps array are shared with the
     * Builder.
     */
    private CameraProperties(Builder builder) {
        key = builder.key;
        supportedWhiteBalance = builder.supportedWhiteBalance;
        supportedVideoSizes = builder.supportedVideoSizes;
        maxExposureCompensation = builder.maxExposureCompensation;
        isFlash = builder.isFlash;
        isZoomAvailable = builder.isZoomAvailable;
        workingFps = builder.workingFps;
        minFocusDistance = builder.minFocusDistance;
    }

    public String getKey() {
        return key;
    }

    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    private void matchWithRequired(){
        parseWorkingPreviewSizes();

    }

    private void parseWorkingPreviewSizes(){
        List<Size> reqSizes = new ArrayList<>(Arrays.asList(requiredSizes));
        if(workingSizes != null)
            workingSizes.clear();
        // Sorts the Builder-supplied list in place, largest height first and, within one height,
        // widest first; a null list throws here, so sizes must be set before build.
        Collections.sort(supportedVideoSizes, new Comparator<Size>() {
            @Override
            public int compare(Size size, Size t1) {
                final int byHeight = Integer.compare(t1.getHeight(), size.getHeight());
                return byHeight != 0 ? byHeight : Integer.compare(t1.getWidth(), size.getWidth());
            }
        });
        // Keep only one required size per height
        int last = 0;
        // Because of the sort, the first required size seen at each height is the widest; e.g.
        // 1920x1080, 1440x1080, 1280x720 yields 1920x1080 then 1280x720, skipping 1440x1080 since
        // its height equals last.
        for(int i = 0; i < supportedVideoSizes.size(); i++){
            final Size size = supportedVideoSizes.get(i);
            if(reqSizes.contains(size)) {
                if(size.getHeight() != last)
                    workingSizes.add(size);
                // last moves only on required sizes, so unmatched sizes between two required ones
                // of the same height do not reset it.
                last = size.getHeight();}
        }

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Size> getWorkingSizes() {
        return workingSizes;
    }

    public int getCameraID() {
        return cameraID;
    }

    public List<String> getSupportedWhiteBalance() {
        return supportedWhiteBalance;
    }

    public List<Size> getSupportedVideoSizes() {
        return supportedVideoSizes;
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    public int[] getWorkingFps() {
        return workingFps;
    }

    public boolean isFlash() {
        return isFlash;
    }

    public void setFlash(final boolean isFlash) {
        this.isFlash = isFlash;
    }

    public boolean isZoomAvailable() {
        return isZoomAvailable;
    }

    public void setZoomAvailable(boolean zoomAvailable) {
        isZoomAvailable = zoomAvailable;
    }

    public float getMinFocusDistance() {
        return minFocusDistance;
    }

    @Override
    public String toString() {
        return "CameraProperties{" +
                "cameraID=" + cameraID +
                ", key='" + key + '\'' +
                ", supportedWhiteBalance=" + supportedWhiteBalance +
                ", supportedVideoSizes=" + supportedVideoSizes +
                ", maxExposureCompensation=" + maxExposureCompensation +
                ", workingFps=" + Arrays.toString(workingFps) +
                ", workingSizes=" + workingSizes +
                ", requiredSizes=" + Arrays.toString(requiredSizes) +
                ", requiredFPS=" + requiredFPS +
                '}';
    }





    public static class Builder {
        private int cameraID;
        private String key;
        private List<String> supportedWhiteBalance;
        private List<Size> supportedVideoSizes;
        private int maxExposureCompensation;
        private int[] workingFps;


        private boolean isFlash;
        private boolean isZoomAvailable;
        private float minFocusDistance;

        /**
         * Derives key from the camera number; every other field keeps its default until the setter
         * methods below run.
         */
        public Builder(int cameraID) {
            this.cameraID = cameraID;
            this.key = PREFIX + cameraID;
        }

        /**
         * Order matters: fields are copied first, then working sizes are derived from the copied
         * supportedVideoSizes.
         */
        public CameraProperties build() {
            CameraProperties result = new CameraProperties(this);
            result.matchWithRequired();
            return result;
        }

        public Builder supportedWhiteBalance(List<String> supportedWhiteBalance) {
            this.supportedWhiteBalance = supportedWhiteBalance;
            return this;
        }

        /**
         * Converts Camera.Size entries into the project's Size type in a new list; the incoming
         * list itself is not kept.
         */
        public Builder supportedVideoSizesOld(List<Camera.Size> supportedVideoSizes) {
            final List<Size> sizes = new ArrayList<>();
            for (Camera.Size size : supportedVideoSizes) {
                sizes.add(new Size(size.width, size.height));
            }
            this.supportedVideoSizes = sizes;
            return this;
        }

        public Builder supportedVideoSizes(List<Size> supportedVideoSizes) {
            this.supportedVideoSizes = supportedVideoSizes;
            return this;
        }

        public Builder maxExposureCompensation(int maxExposureCompensation) {
            this.maxExposureCompensation = maxExposureCompensation;
            return this;
        }

        /**
         * Fps values are scaled by 1000 as in the Camera API, so 30000 means a fixed 30 fps. With
         * several ranges an exact [30000, 30000] is preferred, else the last range is used; e.g.
         * [[15000,15000],[7500,30000]] picks [7500,30000]. With one range that one is used, and an
         * empty list throws.
         */
        public Builder supportedFpsRanges(final Camera.Parameters parameters) {
            final List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
            final int max = 30000;
            final int[] defaultRange = new int[]{max, max};
            if (supportedPreviewFpsRange.size() > 1) {
                for (final int[] range : supportedPreviewFpsRange) {
                    if (range[0] == max && range[1] == max) {
                        workingFps = defaultRange;
                        break;
                    }
                }
                // Null here means no exact match was found, which holds only if workingFps was not
                // set by an earlier call.
                if (workingFps == null) {
                    workingFps = supportedPreviewFpsRange.get(supportedPreviewFpsRange.size() - 1);
                }
            } else
                workingFps = supportedPreviewFpsRange.get(supportedPreviewFpsRange.size() - 1);
            return this;
        }

        public Builder flash(boolean isFlash) {
            this.isFlash = isFlash;
            return this;
        }

        public Builder zoom(boolean isZoomAvailable) {
            this.isZoomAvailable = isZoomAvailable;
            return this;
        }

        /**
         * The Float is unboxed on assignment, so passing null throws NullPointerException.
         */
        public Builder minFocusDistance(Float minFocusDistance) {
            this.minFocusDistance = minFocusDistance;
            return this;
        }
    }
}
