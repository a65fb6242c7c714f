package com.google.android.gms.vision;

/**
 * Stand-in for Play services' Tracker: the lifecycle of one tracked item. a(int, T) new item,
 * a(Detections, T) update, a(Detections) missing from a frame, a() done.
 */
public class Tracker<T> {

    public void a(int id, T item) {
    }

    public void a(Detector.Detections<T> detections, T item) {
    }

    public void a(Detector.Detections<T> detections) {
    }

    public void a() {
    }
}
