package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Play services' Detector. The model that finds items in a frame can't be had, so the
 * items of one frame are handed in through receiveFrame, keyed by their tracking id, and passed on
 * to the processor.
 */
public class Detector<T> {

    private Processor<T> processor;

    public void a(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean b() {
        return true;
    }

    public void receiveFrame(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
