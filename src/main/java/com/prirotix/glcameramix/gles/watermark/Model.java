package com.prirotix.glcameramix.gles.watermark;

import android.opengl.GLES20;
import android.renderscript.Float3;

/**
 * The watermark: a textured rectangle placed on the video frame. Creating a Model makes it the
 * watermark that every {@link WatermarkRenderer} draws (replacing, and deleting the texture of, the
 * previous one), so it must be created on a GL thread of the share group that owns the texture.
 * <p>
 * Geometry is in normalised device coordinates of a {@code width x height} frame: the rectangle is
 * centred at ({@code x}, {@code y}); at scale 1 it is as high as the frame and keeps the texture's
 * {@code aspect} (width / height) in pixels; {@link #setScale(Float3)} scales it.
 */
public class Model {

    private static final Object LOCK = new Object();
    private static Model current;

    private final int textureId;
    private final float aspect;
    private final int width;
    private final int height;
    private final float x;
    private final float y;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public Model(int textureId, float aspect, int width, int height, float x, float y) {
        this.textureId = textureId;
        this.aspect = aspect;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        Model previous;
        synchronized (LOCK) {
            previous = current;
            current = this;
        }
        if (previous != null && previous.textureId != 0 && previous.textureId != textureId) {
            GLES20.glDeleteTextures(1, new int[]{previous.textureId}, 0);
        }
    }

    public void setScale(Float3 scale) {
        synchronized (LOCK) {
            scaleX = scale.x;
            scaleY = scale.y;
        }
    }

    static Model getCurrent() {
        synchronized (LOCK) {
            return current;
        }
    }

    int getTextureId() {
        return textureId;
    }

    /** Fills x, y, s, t for a triangle strip (bottom-left, bottom-right, top-left, top-right). */
    void fillVertices(float[] out) {
        float halfHeight;
        float halfWidth;
        synchronized (LOCK) {
            halfHeight = scaleY;
            halfWidth = scaleX * aspect * (width > 0 && height > 0 ? (float) height / width : 1f);
        }
        float left = x - halfWidth, right = x + halfWidth, bottom = y - halfHeight, top = y + halfHeight;
        // bitmap row 0 (its top) is at t = 0
        out[0] = left;   out[1] = bottom; out[2] = 0f;  out[3] = 1f;
        out[4] = right;  out[5] = bottom; out[6] = 1f;  out[7] = 1f;
        out[8] = left;   out[9] = top;    out[10] = 0f; out[11] = 0f;
        out[12] = right; out[13] = top;   out[14] = 1f; out[15] = 0f;
    }
}
