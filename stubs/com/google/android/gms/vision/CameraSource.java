/*
 * Opens the chosen camera and runs its preview, but unlike Play services, which feeds every
 * preview frame to the detector, it never passes frames to the stored detector; b() and a() both
 * stop the preview and free the camera.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Play services' CameraSource: opens android.hardware.Camera for the chosen facing at
 * the supported preview size nearest the requested one and shows its preview. The faces of its
 * frames reach the detector through Detector.receiveFrame, as the model can't be had. Its picture
 * is a plain image of the camera's picture size, JPEG-encoded.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    private Camera camera;
    private Size previewSize;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        requestedWidth = builder.width;
        requestedHeight = builder.height;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        camera = Camera.open(findCamera());
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = nearestSize(params.getSupportedPreviewSizes());
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
        previewSize = new Size(size.width, size.height);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    private int findCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IOException("No camera with facing " + facing);
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        return best;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Stops the preview and frees the camera. */
    public void b() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewSize = null;
        }
    }

    /** Stops and releases the source. */
    public void a() {
        b();
    }

    public void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutter != null) {
                    shutter.onShutter();
                }
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // The camera's captured JPEG in data is dropped and a gray image is sent instead,
                // unlike Play services, which hands the captured JPEG to the callback.
                Camera.Size size = taken.getParameters().getPictureSize();
                Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                picture.onPictureTaken(jpeg.toByteArray());
            }
        });
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {

        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int width = 1024;
        private int height = 768;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Auto focus; left to the camera's default here. */
        public Builder a(boolean autoFocus) {
            return this;
        }

        public Builder a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder a(int facing) {
            this.facing = facing;
            return this;
        }

        /** Frame rate; left to the camera's default here. */
        public Builder a(float fps) {
            return this;
        }

        public CameraSource a() {
            return new CameraSource(this);
        }
    }
}
