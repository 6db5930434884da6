package com.prirotix.glcameramix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.prirotix.glcameramix.camera.AbstractCamera;

/**
 * A RelativeLayout that keeps the aspect ratio of the camera's video (portrait: short side across)
 * in onMeasure; 9:16 until a camera is set.
 */
public class AspectRatioRelativeLayout extends RelativeLayout {

    private float aspectRatio = 9f / 16f;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the aspect ratio of the camera's working video size. */
    public void setCameraController(AbstractCamera camera) {
        int w = camera.getVideoWidth();
        int h = camera.getVideoHeight();
        if (w > 0 && h > 0) {
            float ratio = (float) Math.min(w, h) / Math.max(w, h);
            if (ratio != aspectRatio) {
                aspectRatio = ratio;
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = AspectRatioGlSurfaceView.measureSpecs(widthMeasureSpec, heightMeasureSpec, aspectRatio);
        super.onMeasure(specs[0], specs[1]);
    }
}
