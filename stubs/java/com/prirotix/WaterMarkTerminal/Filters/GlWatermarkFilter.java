/*
 * Stand-in for the WaterMarkTerminal GL video renderer, which is not rebuilt here: the watermark filter keeps the logo,
 * its corner and whether it is shown at the top (setLogoValue), but draws nothing, since Mp4Composer only copies the file.
 */
package com.prirotix.WaterMarkTerminal.Filters;

import android.content.Context;
import android.graphics.Bitmap;

public class GlWatermarkFilter extends GlFilter {

    private final Bitmap bitmap;
    private final Position position;
    private final Context context;
    private boolean logoOnTop;

    public GlWatermarkFilter(Bitmap bitmap, Position position, Context context) {
        this.bitmap = bitmap;
        this.position = position;
        this.context = context;
    }

    public void setLogoValue(boolean logoOnTop) {
        this.logoOnTop = logoOnTop;
    }

    public enum Position {
        RIGHT_BOTTOM
    }
}
