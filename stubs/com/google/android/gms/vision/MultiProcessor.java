package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Stand-in for Play services' MultiProcessor: runs one tracker per item id, made by the factory.
 * A new id gets its tracker's new-item call, every frame with the id an update; a frame without
 * it the missing call, and MAX_MISSED frames in a row without it the done call, which drops it.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    private static final int MAX_MISSED = 3;

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseIntArray missed = new SparseIntArray();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.a(item);
                trackers.put(id, tracker);
                tracker.a(id, item);
            }
            missed.put(id, 0);
            tracker.a(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            int count = missed.get(id) + 1;
            missed.put(id, count);
            if (count < MAX_MISSED) {
                trackers.valueAt(i).a(detections);
            } else {
                trackers.valueAt(i).a();
                trackers.removeAt(i);
                missed.delete(id);
            }
        }
    }

    public interface Factory<T> {
        Tracker<T> a(T item);
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> a() {
            return new MultiProcessor<>(factory);
        }
    }
}
