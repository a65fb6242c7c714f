/*
 * Lays out one SurfaceView as a center-cropped camera preview, starts the CameraSource on it once
 * every start condition holds, and captures still pictures. On each start the preview size and
 * camera facing go to the GraphicOverlay, so it can map face coordinates onto the screen.
 * takePicture reads the Camera held in a field of CameraSource through reflection and sets the
 * largest supported picture size. It then gives the registered listener an upright Bitmap,
 * mirrored for the front camera.
 */
package com.zallalin.aplication.template.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.zallalin.aplication.template.core.AppState;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Hosts a SurfaceView for a CameraSource preview. The source starts only when a start is pending,
 * the surface exists and camera permission is granted. startIfReady is called from setCameraSource,
 * surfaceCreated and onLayout, so whichever of these comes last starts the camera.
 */
public class CameraSourcePreview extends ViewGroup {

    private SurfaceView surfaceView;
    /**
     * Set by setCameraSource and cleared only after a start succeeds, so a start that throws or
     * lacks permission is tried again by the next startIfReady call.
     */
    private boolean startPending;
    /**
     * True between surfaceCreated and surfaceDestroyed of the SurfaceView's holder.
     */
    private boolean surfaceReady;
    private CameraSource cameraSource;
    /**
     * Gets the preview size and facing on each start; when null, only the camera is started.
     */
    private GraphicOverlay overlay;
    private Context context;
    /**
     * Cache for the Camera found by getCamera, reused while a getParameters call on it still
     * succeeds.
     */
    Camera camera;

    /**
     * Receives each captured picture; when null, pictures are decoded and then dropped.
     */
    CameraSourcePreviewListener listener;

    public CameraSourcePreview(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        startPending = false;
        surfaceReady = false;
        surfaceView = new SurfaceView(_context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // The SurfaceView is the only child, so the loop in onLayout positions just this view.
        addView(surfaceView);
    }

    public void setCameraSource(CameraSource _cameraSource) throws IOException {
        // A null source is passed to stop() while the old source is still in the field; the field
        // then becomes null and no start is scheduled.
        if (_cameraSource == null) {
            stop();
        }
        cameraSource = _cameraSource;
        if (cameraSource != null) {
            startPending = true;
            startIfReady();
        }
    }

    public void start(CameraSource _cameraSource, GraphicOverlay _overlay) throws IOException {
        // The overlay must be set before setCameraSource, because startIfReady may run at once and
        // reads it.
        overlay = _overlay;
        setCameraSource(_cameraSource);
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.b();
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag is cleared. The last start reset startPending, so a new surface does
            // not restart the source unless setCameraSource is called again.
            surfaceReady = false;
        }
    }

    private void startIfReady() throws IOException {
        // Without camera permission this returns quietly and keeps startPending, so once
        // permission is granted the next layout or surface creation starts the source.
        if (startPending && surfaceReady && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                // In portrait the overlay gets the shorter side as width, matching the swap in
                // onLayout: a 640x480 preview gives setCameraInfo(480, 640, facing), and in
                // landscape setCameraInfo(640, 480, facing).
                Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.a(), size.b());
                int max = Math.max(size.a(), size.b());
                if (isPortraitMode()) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                // Drops every graphic still held from before the start.
                overlay.clear();
            }
            startPending = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 320x240 only sets the aspect ratio used while there is no source or its preview size is
        // still null.
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.a();
                previewHeight = size.b();
            }
        }
        // In portrait the preview's width and height trade places, so the aspect ratio matches the
        // upright picture on screen.
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }
        int width = right - left;
        int height = bottom - top;
        int childWidth = width;
        int childHeight = height;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio = (float) width / previewWidth;
        float heightRatio = (float) height / previewHeight;
        // Fill the whole view and crop the overflowing side of the preview evenly
        if (widthRatio > heightRatio) {
            // Example: a 1080x1920 portrait view with a 640x480 preview (swapped to 480x640) gives
            // widthRatio 2.25 and heightRatio 3.0, so the else branch runs with childWidth 1440
            // and childXOffset 180.
            childHeight = (int) (previewHeight * widthRatio);
            childYOffset = (childHeight - height) / 2;
        } else {
            childWidth = (int) (previewWidth * heightRatio);
            childXOffset = (childWidth - width) / 2;
        }

        for(int i = 0; i < getChildCount(); ++i) {
            // Negative offsets put part of the child outside the view; in the example the child
            // spans x from -180 to 1260, so 180 px are cut from each side.
            getChildAt(i).layout(-1*childXOffset, -1*childYOffset, childWidth - childXOffset, childHeight - childYOffset);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode()
    {
        // Any value other than landscape or portrait, such as undefined, is treated as landscape.
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
        return false;
    }

    public void setListener(CameraSourcePreviewListener _listener) {
        listener = _listener;
    }

    /**
     * The picture arrives later in onPictureTaken. An exception while setting parameters or
     * requesting the picture is logged and not thrown.
     */
    public void takePicture() {
        CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback() {
            @Override
            public void onShutter() {}
        };

        CameraSource.PictureCallback jpegCallback = new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes) {
                // The bytes are the JPEG from the jpeg callback, decoded at full size.
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Matrix matrix = new Matrix();
                // A picture wider than tall is turned upright, by 270 degrees for the front camera
                // and by 90 degrees otherwise.
                if (bmp.getWidth() > bmp.getHeight()) {
                    if (AppState.cameraFacing == CameraSource.CAMERA_FACING_FRONT) {
                        matrix.setRotate(270);
                    } else {
                        matrix.setRotate(90);
                    }
                }
                // The front camera's picture is also mirrored horizontally. postConcat
                // applies the mirror after the rotation.
                if (AppState.cameraFacing == CameraSource.CAMERA_FACING_FRONT) {
                    Matrix mirrorY = new Matrix();
                    float[] mirrorY2 = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
                    mirrorY.setValues(mirrorY2);
                    matrix.postConcat(mirrorY);
                }
                // filter true smooths the transformed pixels; a 90 or 270 degree turn swaps the
                // output's width and height.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                if (listener != null) {
                    listener.onPicture(rotatedBitmap);
                }
            }
        };
        try {


            // getCamera stores its result in the camera field, which the next lines read directly.
            // When it is null, the picture is taken with the source's current settings.
            if (getCamera() != null) {
                Camera.Parameters params = camera.getParameters();
                // pickPictureSize returns null for a null or empty list, which leads to the fixed
                // 1280x960 size below.
                Camera.Size pictureSize = pickPictureSize(params.getSupportedPictureSizes());
                if (pictureSize != null) {
                    params.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    params.setPictureSize(1280, 960);
                }
                camera.setParameters(params);
            }
            cameraSource.takePicture(shutterCallback, jpegCallback);
        } catch (Exception ex) {
            Log.e("CameraSourcePreview", "Could not take picture.", ex);
        }
    }

    /**
     * Picks the size with the largest width plus height, keeping the first on ties: of 1920x1080
     * (sum 3000) and 1600x1200 (sum 2800) it picks 1920x1080.
     */
    private Camera.Size pickPictureSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        int bestSizeLength = 0;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width + size.height > bestSizeLength) {
                    bestSizeLength = size.width + size.height;
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    public boolean isCameraUsable(Camera c) {
        try {
            // Any exception from getParameters marks the camera as unusable.
            c.getParameters();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    // Reads the camera instance that the camera source keeps in a private field
    private Camera getCamera() {
        // Reflection runs only when no cached camera exists or the cached one fails the usability
        // probe.
        if (camera != null && isCameraUsable(camera)) {
            return camera;
        }
        Field[] fields = null;
        try {
            fields = CameraSource.class.getDeclaredFields();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (fields == null)
            return null;
        for(Field field: fields) {
            String className = field.getType().getName();
            // Fields are matched by type name; the first field declared as Camera is read and the
            // loop stops there, even if reading it fails.
            if (!className.equals(Camera.class.getName())) {
                continue;
            }
            field.setAccessible(true);
            try {
                // The read value may be null; getCamera then returns null and the next call
                // searches again.
                camera = (Camera) field.get(cameraSource);
            } catch (IllegalAccessException | RuntimeException ex) {
                ex.printStackTrace();
            }
            break;
        }
        return camera;
    }

    /**
     * Implemented by the host to receive the rotated picture from takePicture.
     */
    public interface CameraSourcePreviewListener  {
        void onPicture(Bitmap bitmap);
    }

}
