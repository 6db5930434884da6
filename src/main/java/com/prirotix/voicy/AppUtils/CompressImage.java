package com.prirotix.voicy.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the JPEG thumbnail that is uploaded next to a video: the frame, scaled down to at most
 * MAX_SIDE pixels on its longer side. The video's height and width size the thumbnail when
 * there is no frame.
 */
public class CompressImage {

    private static final int MAX_SIDE = 720;
    private static final int JPEG_QUALITY = 80;

    private Context context;
    private int height;
    private int width;

    public CompressImage(Context context, int height, int width) {
        this.context = context;
        this.height = height;
        this.width = width;
    }

    /**
     * Returns the compressed thumbnail file in the app's cache folder, or null if it could not be written.
     * A missing frame (the video could not be decoded) gives a plain black thumbnail of the video's size.
     */
    public File getCompressedImageFile(Bitmap bitmap) {
        int targetWidth;
        int targetHeight;
        if (bitmap != null) {
            // the frame already has the video's (rotated) proportions
            targetWidth = bitmap.getWidth();
            targetHeight = bitmap.getHeight();
        } else if (width > 1 && height > 1) {
            targetWidth = width;
            targetHeight = height;
        } else {
            targetWidth = 360;
            targetHeight = 640;
        }
        int longerSide = Math.max(targetWidth, targetHeight);
        if (longerSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longerSide;
            targetWidth = Math.max(1, Math.round(targetWidth * scale));
            targetHeight = Math.max(1, Math.round(targetHeight * scale));
        }

        Bitmap thumb;
        if (bitmap == null) {
            thumb = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            thumb.eraseColor(Color.BLACK);
        } else if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            thumb = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        } else {
            thumb = bitmap;
        }

        FileOutputStream out = null;
        try {
            File file = File.createTempFile("thumb_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            thumb.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
