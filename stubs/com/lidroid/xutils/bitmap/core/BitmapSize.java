// Stands in for xUtils 2 (com.lidroid.xutils): the largest size a loaded bitmap is decoded to.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    /** Read by BitmapUtils. */
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
