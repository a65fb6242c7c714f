package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in for Play services' Face: its top-left position (a() and getPosition()), width b(),
 * height c() and landmarks d(), in preview coordinates.
 */
public class Face {

    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    public Face(PointF position, float width, float height, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    public PointF a() {
        return position;
    }

    public PointF getPosition() {
        return position;
    }

    public float b() {
        return width;
    }

    public float c() {
        return height;
    }

    public List<Landmark> d() {
        return landmarks;
    }
}
