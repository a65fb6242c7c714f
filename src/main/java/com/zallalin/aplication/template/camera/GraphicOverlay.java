/*
 * Provides a View that holds a set of face graphics and paints only the one nearest the screen
 * center. CameraSourcePreview passes the preview size and facing through setCameraInfo. onDraw
 * turns these into scale factors that the scale and translate helpers of OverlayGraphic use to map
 * preview coordinates onto the view, mirroring x for the front camera. One lock guards the set and
 * the camera info, and onDraw holds it while drawing. Horizontal swipes longer than a quarter of
 * the screen width go to a listener.
 */
package com.zallalin.aplication.template.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;
import com.zallalin.aplication.template.UIApplication;

import java.util.HashSet;
import java.util.Set;

public class GraphicOverlay extends View {

    GraphicOverlayListener swipeListener;
    /**
     * X positions of the last touch down and up, compared when the finger lifts.
     */
    float downX, upX;

    private final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * The front camera is assumed until setCameraInfo reports the facing.
     */
    private int facing = CameraSource.CAMERA_FACING_FRONT;
    private Set<OverlayGraphic> graphics = new HashSet<>();

    public abstract static class OverlayGraphic {

        private GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay _overlay) {
            overlay = _overlay;
        }

        public float scaleX(float horizontal)
        {
            return horizontal * overlay.scaleX;
        }

        public float scaleY(float vertical)
        {
            return vertical * overlay.scaleY;
        }

        public float translateX(float x)
        {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                // The front camera's x is mirrored: with view width 1080 and scaleX 2.25, preview
                // x 100 maps to 1080 - 225 = 855.
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        public float translateY(float y)
        {
            return scaleY(y);
        }

        public void refresh()
        {
            // postInvalidate only schedules a redraw; onDraw runs later on the UI thread.
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context _context, AttributeSet attrs) {
        super(_context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // The invalidate is posted after the lock is released.
        postInvalidate();
    }

    public void add(OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(OverlayGraphic graphic) {
        synchronized (lock) {
            this.graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int _previewWidth, int _previewHeight, int _facing) {
        synchronized (lock) {
            previewWidth = _previewWidth;
            previewHeight = _previewHeight;
            facing = _facing;
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        switch(touchEvent.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = touchEvent.getX(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = touchEvent.getX(0);
                // The threshold is a quarter of UIApplication.screenWidth, so 270 px on a 1080 px
                // wide screen; a down x greater than the up x counts as a left swipe.
                if (Math.abs(downX - upX) > UIApplication.screenWidth / 4f) {
                    if (downX > upX) {
                        if (swipeListener != null)
                            swipeListener.onSwipeLeft();
                    } else {
                        if (swipeListener != null)
                            swipeListener.onSwipeRight();
                    }
                }
            }
        }
        // Returning true for every event keeps the later events of a gesture, including ACTION_UP,
        // coming to this view.
        return true;
    }

    /**
     * Taken from UIApplication's screen size once, when the overlay is constructed.
     */
    public int centerX = (int)(UIApplication.screenWidth / 2f);
    public int centerY = (int)(UIApplication.screenHeight / 2f);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // While the preview size is unknown, the scale factors keep their last values, which
            // start at 1.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                scaleX = canvas.getWidth() / (float)previewWidth;
                scaleY = canvas.getHeight() / (float)previewHeight;
            }
            FaceGraphic faceGraphic = getCenterFace();
            if (faceGraphic != null) {
                faceGraphic.draw(canvas);
            }
        }
    }

    // Picks the face whose center is closest to the middle of the screen
    private FaceGraphic getCenterFace() {
        FaceGraphic centerFace = null;
        // Every graphic is cast to FaceGraphic, so only FaceGraphic instances may be added; an
        // empty set returns null. HashSet order is unspecified, so which of two equally near faces
        // wins depends on iteration.
        for (OverlayGraphic graphic: graphics) {
            if (centerFace == null) {
                centerFace = (FaceGraphic)graphic;
                continue;
            }
            Face face = ((FaceGraphic)graphic).face;
            // A current pick without a Face is replaced by the next graphic; later graphics
            // without a Face are skipped.
            if (centerFace.face == null) {
                centerFace = (FaceGraphic)graphic;
                continue;
            }
            Face centerFaceFace = centerFace.face;
            if (face == null) {
                continue;
            }
            float cx = centerFace.translateX(face.getPosition().x + face.b() / 2);
            float cy = centerFace.translateY(face.getPosition().y + face.c() / 2);
            float centerX = centerFace.translateX(centerFaceFace.getPosition().x + centerFaceFace.b() / 2);
            float centerY = centerFace.translateY(centerFaceFace.getPosition().y + centerFaceFace.c() / 2);

            // Compares Manhattan distances of the mapped face centers to the screen center: with
            // center (540, 960), a face at (600, 900) scores 120 and beats one at (400, 960),
            // which scores 140.
            if (Math.abs(cx - this.centerX) + Math.abs(cy - this.centerY) < Math.abs(centerX - this.centerX) + Math.abs(centerY - this.centerY)) {
                centerFace = (FaceGraphic)graphic;
            }
        }
        return centerFace;
    }


    public void setSwipeListener(GraphicOverlayListener listener) {
        swipeListener = listener;
    }

    /**
     * The argument is ignored; the listener is cleared whatever is passed.
     */
    public void clearSwipeListener( GraphicOverlayListener instance ){
        swipeListener = null;
    }
    public interface GraphicOverlayListener {
        void onSwipeLeft();
        void onSwipeRight();
    }

}
