/*
 * An immutable pixel size; for width 1080 and height 1920, toString gives "1080x1920".
 */
package net.vallavan.android.deviceinfo.library.display;

/**
 * A width and a height in pixels.
 */
public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
