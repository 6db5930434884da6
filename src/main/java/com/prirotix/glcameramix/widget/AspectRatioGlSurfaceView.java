package com.prirotix.glcameramix.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/** A GLSurfaceView that measures itself to the largest size of its aspect ratio (width / height) that fits. */
public class AspectRatioGlSurfaceView extends GLSurfaceView {

    /** Portrait 9:16, the recorded video's shape. */
    private float aspectRatio = 9f / 16f;

    public AspectRatioGlSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthOverHeight) {
        if (widthOverHeight > 0 && widthOverHeight != aspectRatio) {
            aspectRatio = widthOverHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = measureSpecs(widthMeasureSpec, heightMeasureSpec, aspectRatio);
        super.onMeasure(specs[0], specs[1]);
    }

    /**
     * Exact width and height specs of the largest {@code ratio} (width / height) rectangle that
     * fits the given specs; the specs unchanged if nothing bounds them.
     */
    static int[] measureSpecs(int widthMeasureSpec, int heightMeasureSpec, float ratio) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean widthFree = widthMode == View.MeasureSpec.UNSPECIFIED;
        boolean heightFree = heightMode == View.MeasureSpec.UNSPECIFIED;
        if (ratio <= 0 || (widthFree && heightFree)) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        int w;
        int h;
        if (widthFree) {
            h = height;
            w = Math.round(h * ratio);
        } else {
            w = width;
            h = Math.round(w / ratio);
            if (!heightFree && h > height) {
                h = height;
                w = Math.round(h * ratio);
            }
        }
        return new int[]{
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        };
    }
}
