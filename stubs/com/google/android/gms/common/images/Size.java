package com.google.android.gms.common.images;

/**
 * Stand-in for Play services' Size: a() the width, b() the height.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
