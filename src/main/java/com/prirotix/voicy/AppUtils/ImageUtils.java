package com.prirotix.voicy.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Centre-crops the bitmap to the aspect ratio of width x height and scales it to exactly that size
     * (the profile picture is uploaded as a 100 x 100 JPEG).
     */
    public static Bitmap getCompressedBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        if ((long) srcWidth * height > (long) srcHeight * width) {
            cropWidth = Math.max(1, (int) ((long) srcHeight * width / height));
        } else {
            cropHeight = Math.max(1, (int) ((long) srcWidth * height / width));
        }
        int x = (srcWidth - cropWidth) / 2;
        int y = (srcHeight - cropHeight) / 2;

        Bitmap cropped = bitmap;
        if (cropWidth != srcWidth || cropHeight != srcHeight) {
            cropped = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
        }
        if (cropped.getWidth() == width && cropped.getHeight() == height) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * Writes the bitmap as a JPEG into a new file in the app's cache folder and returns that file,
     * or null if it could not be written.
     */
    public static File bitmapToTempFile(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("image_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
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
