/*
 * Immutable width and height with value equality, so equal sizes compare equal and hash alike.
 */
package com.prirotix.glcameramix.utils;

/** An immutable width x height in pixels. */
public class Size implements ISize {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only Size and its subclasses can be equal; another ISize such as Multiply16Size never
        // is.
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // 1920x1080 hashes to 31 * 1920 + 1080 = 60600.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
