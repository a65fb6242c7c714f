/*
 * Holds a landmark's point and type; these type numbers differ from Play services'.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Stand-in for Play services' face Landmark: a() its position, b() its type.
 */
public class Landmark {

    public static final int LEFT_EYE = 0;
    public static final int RIGHT_EYE = 1;
    public static final int NOSE_BASE = 2;
    public static final int LEFT_MOUTH = 3;
    public static final int RIGHT_MOUTH = 4;

    private final PointF position;
    private final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF a() {
        return position;
    }

    public int b() {
        return type;
    }
}
