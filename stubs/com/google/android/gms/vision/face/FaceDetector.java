package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Stand-in for Play services' FaceDetector. The faces of a frame are handed in through
 * Detector.receiveFrame; the builder's settings tune the detection model, which can't be had, so
 * they are taken and left unused.
 */
public class FaceDetector extends Detector<Face> {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder a(int classificationType) {
            return this;
        }

        public Builder b(int landmarkType) {
            return this;
        }

        public Builder c(int mode) {
            return this;
        }

        public Builder a(float minFaceSize) {
            return this;
        }

        public Builder a(boolean prominentFaceOnly) {
            return this;
        }

        public Builder b(boolean trackingEnabled) {
            return this;
        }

        public FaceDetector a() {
            return new FaceDetector();
        }
    }
}
