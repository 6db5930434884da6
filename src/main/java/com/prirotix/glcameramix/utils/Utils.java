/*
 * Static helpers; the single method turns a display rotation constant into degrees.
 */
package com.prirotix.glcameramix.utils;

import android.view.Surface;

public final class Utils {

    private Utils() {
    }

    /**
     * Degrees for a Display.getRotation() value (Surface.ROTATION_0 .. ROTATION_270).
     */
    public static int displayRotationToDegrees(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // Any value outside the four rotation constants also yields 0.
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
