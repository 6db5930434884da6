package com.prirotix.glcameramix.utils;

/**
 * A size whose sides are rounded down to multiples of 16 (at least 16), for encoders that only
 * accept macroblock-aligned frames.
 */
public class Multiply16Size implements ISize {

    private final int width;
    private final int height;

    public Multiply16Size(ISize size) {
        this.width = align(size.getWidth());
        this.height = align(size.getHeight());
    }

    private static int align(int value) {
        return Math.max(16, value - value % 16);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
