/*
 * Draws costume bitmaps for eyes, nose, mouth and head over one detected face on the
 * GraphicOverlay. updateFace stores a Face and landmark points in preview coordinates and posts a
 * redraw. The overlay's onDraw then calls draw, which rebuilds each piece's Matrix from the
 * landmarks mapped to view coordinates and paints the bitmaps. Bitmaps and aspect ratios are
 * static, so every instance shows the pieces loaded last by any instance, while the matrices
 * belong to each instance. The AppState indices choose the pieces.
 */
package com.zallalin.aplication.template.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;
import com.zallalin.aplication.template.core.AppState;
import com.zallalin.aplication.template.core.BitmapSampler;

public class FaceGraphic extends GraphicOverlay.OverlayGraphic {

    private Paint boxPaint;
    private Paint facePaint;
    private Paint textPaint;
    /**
     * draw reads this once into a local, so a single frame uses one Face even if updateFace
     * replaces it meanwhile.
     */
    public volatile Face face;
    private Paint bitmapPaint = new Paint();

    private int faceId;
    /**
     * Static and shared by all instances; null means the eyes piece is not drawn.
     */
    private static Bitmap eyesBitmap = null;
    private Matrix eyesMatrix = new Matrix();
    private static float eyesAspect;
    /**
     * Landmarks stay in preview coordinates; translateX and translateY map them to view
     * coordinates only when a matrix is built.
     */
    private PointF leftEye;
    private PointF rightEye;

    private static Bitmap noseBitmap = null;
    private Matrix noseMatrix = new Matrix();
    private static float noseAspect;
    private PointF nose;

    private static Bitmap headBitmap = null;
    private Matrix headMatrix = new Matrix();
    private static float headAspect;

    private static Bitmap mouthBitmap = null;
    private Matrix mouthMatrix = new Matrix();
    private static float mouthAspect;
    private PointF leftMouth;
    private PointF rightMouth;

    private static final int colors[] = { Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW};
    /**
     * Shared across instances and advanced by each constructor.
     */
    private static int colorIndex = 0;

    GraphicOverlay overlay;

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);

        // Reset first so pieces not loaded below stay hidden: eyes always load, while head, nose
        // and mouth load only for an index above 0.
        eyesBitmap = null;
        noseBitmap = null;
        headBitmap = null;
        mouthBitmap = null;

        this.overlay = overlay;
        // The shared index starts at 0, so the first instance gets CYAN (index 1) and the seventh
        // wraps to BLUE (index 0).
        colorIndex = (colorIndex + 1) % colors.length;
        int selectedColor = colors[colorIndex];

        facePaint = new Paint();
        facePaint.setColor(selectedColor);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(40.0f);

        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5.0f);

        loadEyes(AppState.eyesIndex);
        if (AppState.headIndex > 0) {
            loadHead(AppState.headIndex);
        }
        if (AppState.noseIndex > 0) {
            loadNose(AppState.noseIndex);
        }
        if (AppState.mouthIndex > 0) {
            loadMouth(AppState.mouthIndex);
        }
    }

    private int resourceId;
    public void loadEyes(int index) {
        // The drawable is found by name; index 3 looks for eyes_3 in the app package.
        // getIdentifier returns 0 when no such drawable exists.
        resourceId = overlay.getResources().getIdentifier("eyes_" + index, "drawable", overlay.getContext().getPackageName());
        eyesBitmap = BitmapSampler.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        // When decoding gives null the previous aspect ratio is kept; the null bitmap alone hides
        // the piece.
        if (eyesBitmap != null)
            eyesAspect = (float)eyesBitmap.getWidth() / (float)eyesBitmap.getHeight();
    }
    public void loadNose(int index) {
        resourceId = overlay.getResources().getIdentifier("nose_" + index, "drawable", overlay.getContext().getPackageName());
        noseBitmap = BitmapSampler.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (noseBitmap != null)
        noseAspect = (float)noseBitmap.getWidth() / (float)noseBitmap.getHeight();
    }
    public void loadHead(int index) {
        resourceId = overlay.getResources().getIdentifier("head_" + index, "drawable", overlay.getContext().getPackageName());
        headBitmap = BitmapSampler.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (headBitmap != null)
        headAspect = (float)headBitmap.getWidth() / (float)headBitmap.getHeight();
    }
    public void loadMouth(int index) {
        resourceId = overlay.getResources().getIdentifier("mouth_" + index, "drawable", overlay.getContext().getPackageName());
        mouthBitmap = BitmapSampler.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (mouthBitmap != null)
        mouthAspect = (float)mouthBitmap.getWidth() / (float)mouthBitmap.getHeight();
    }

    public void setFaceId(int id) {
        faceId = id;
    }

    public void updateFace(Face face, PointF leftEye, PointF rightEye, PointF nose, PointF leftMouth, PointF rightMouth) {
        // Any point may be null. refresh posts an invalidate on the overlay, so draw runs later
        // during the overlay's drawing.
        this.face = face;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.nose = nose;
        this.leftMouth = leftMouth;
        this.rightMouth = rightMouth;
        refresh();
    }

    int frameCount = 0;
    public void draw(Canvas canvas)
    {
        Face face = this.face;
        if (face == null) {
            return;
        }
        frameCount++;
        // For the back camera the stored left and right points trade places on odd frames, before
        // the matrices are rebuilt.
        if ((frameCount % 2 == 1) && AppState.cameraFacing == CameraSource.CAMERA_FACING_BACK) {
            PointF tmp = leftEye;
            leftEye = rightEye;
            rightEye = tmp;
            tmp = leftMouth;
            leftMouth = rightMouth;
            rightMouth = tmp;
        }
        // A piece is drawn only when its bitmap and all of its landmarks are present. Matrices are
        // rebuilt on odd frames only; even frames repaint with the last matrices.
        if ((eyesBitmap != null) && (rightEye != null) && (leftEye != null)) {
            if (frameCount % 2 == 1) {
                updateEyes(new PointF(translateX(leftEye.x), translateY(leftEye.y)), new PointF(translateX(rightEye.x), translateY(rightEye.y)));
            }
            canvas.drawBitmap(eyesBitmap, eyesMatrix, bitmapPaint);
        }
        if ((noseBitmap != null) && (nose != null)) {
            if (frameCount % 2 == 1) {
                updateNose(new PointF(translateX(nose.x), translateY(nose.y)), face);
            }
            canvas.drawBitmap(noseBitmap, noseMatrix, bitmapPaint);
        }
        if ((mouthBitmap != null) && (rightMouth != null) && (leftMouth != null)) {
            if (frameCount % 2 == 1) {
                updateMouth(new PointF(translateX(leftMouth.x), translateY(leftMouth.y)), new PointF(translateX(rightMouth.x), translateY(rightMouth.y)));
            }
            canvas.drawBitmap(mouthBitmap, mouthMatrix, bitmapPaint);
        }
        // The head needs no landmarks; it is placed from the Face alone.
        if (headBitmap != null) {
            if (frameCount % 2 == 1) {
                updateHead(face);
            }
            canvas.drawBitmap(headBitmap, headMatrix, bitmapPaint);
        }
    }

    int eyeDistance;
    private void updateEyes(PointF left, PointF right)
    {
        eyesMatrix.reset();

        // Example: eye points 104 px apart give width 400; with an aspect ratio of 2 the height is
        // 200, and the anchor is (152, 104).
        eyeDistance = distance(left.x, left.y, right.x, right.y);
        int width = (int)(eyeDistance / 0.26f);
        int height = (int)(width / eyesAspect);
        float centerX = width * 0.38f;
        float centerY = height * 0.52f;
        // setTranslate followed by preRotate and preScale means a bitmap point is first scaled to
        // width by height, then rotated about the anchor, then moved so the anchor lands on the
        // left eye.
        eyesMatrix.setTranslate(left.x - centerX, left.y - centerY);
        // angleDegrees returns 90 for level points with right to the right of left, so -90 + angle
        // is 0 and the piece is not rotated.
        float angle = angleDegrees(left, right);
        eyesMatrix.preRotate(-90 + angle, centerX, centerY);
        float sx = width / (float)eyesBitmap.getWidth();
        float sy = height / (float)eyesBitmap.getHeight();
        eyesMatrix.preScale(sx, sy);

    }

    private void updateNose(PointF nose, Face face)
    {
        noseMatrix.reset();
        // The width is face.b() times the overlay's horizontal scale factor; the height follows
        // the nose bitmap's aspect ratio.
        int width = (int)(face.b() * scaleX(1f));
        int height = (int)(width / noseAspect);
        float centerX = width * 0.5f;
        float centerY = height * 0.5f;
        // The bitmap's center is put on the nose point.
        noseMatrix.setTranslate(nose.x - centerX, nose.y - centerY);

        if (leftEye != null && rightEye != null) {
            // The untranslated preview points are used here, and the angle is negated for the
            // front camera.
            if (AppState.cameraFacing == CameraSource.CAMERA_FACING_BACK)
                noseMatrix.preRotate(-90f + angleDegrees(leftEye, rightEye), centerX, centerY);
            else
                noseMatrix.preRotate(-90f + (-1*angleDegrees(leftEye, rightEye)), centerX, centerY);
        }
        float sx = width / (float)noseBitmap.getWidth();
        float sy = height / (float)noseBitmap.getHeight();
        Log.i("MojTag", "" + width);
        noseMatrix.preScale(sx, sy);
    }

    private void updateHead(Face face)
    {
        headMatrix.reset();
        // (x1, y1) is the view point for face.getPosition() offset by half of face.b() and half of
        // face.c().
        float x1 = translateX(face.getPosition().x + face.b() / 2);
        float y1 = translateY(face.getPosition().y + face.c() / 2);
        float w = scaleX(face.b() / 2);
        float h = scaleY(face.c() / 2);

        float left = x1 - w;
        float top = y1 - h;
        float right = x1 + w;
        float bottom = y1 + h;

        // Dividing by 0.625 multiplies by 1.6, so a scaled face.b() of 300 gives a head width of
        // 480.
        int width = (int)(scaleX(face.b()) / 0.625f);
        int height = (int)(width / headAspect);
        // The head's bottom center sits on (x1, y1), so the piece extends upward from there.
        headMatrix.setTranslate(x1 - width / 2, y1 - height);
        if (leftEye != null && rightEye != null) {
            // postRotate acts after the translation, so the pivot (x1, y1) is in view coordinates.
            // The angle comes from the eye points in preview coordinates and is negated.
            headMatrix.postRotate(-angleDegrees(leftEye, rightEye)-90f, x1, y1);
        }
        float sx = width / (float)headBitmap.getWidth();
        float sy = height / (float)headBitmap.getHeight();
        headMatrix.preScale(sx, sy);
    }

    private void updateMouth(PointF left, PointF right)
    {
        mouthMatrix.reset();

        eyeDistance = distance(left.x, left.y, right.x, right.y);
        // Example: mouth corners 72 px apart give width 200, and the anchor is 33% across and
        // 20.5% down the scaled bitmap.
        int width = (int)(eyeDistance / 0.36f);
        int height = (int)(width / mouthAspect);
        float centerX = width * 0.33f;
        float centerY = height * 0.205f;
        mouthMatrix.setTranslate(left.x - centerX, left.y - centerY);
        float angle = angleDegrees(left, right);
        mouthMatrix.preRotate(-90 + angle, centerX, centerY);
        float sx = width / (float)mouthBitmap.getWidth();
        float sy = height / (float)mouthBitmap.getHeight();
        mouthMatrix.preScale(sx, sy);

    }

    private int distance(float x1, float y1, float x2, float y2) {
        // Truncated toward zero: points 3 and 4 apart on the axes give 5, and a distance of 1.9
        // gives 1.
        return (int)(Math.sqrt((float)Math.pow(x1 - x2, 2) + (float)Math.pow(y1 - y2, 2)));
    }

    // Angle of the line from pt1 to pt2 plus a quarter turn, in degrees within [0, 360)
    public float angleDegrees(PointF pt1, PointF pt2)
    {
        // Examples: pt2 to the right of pt1 gives 90, below it (larger y) gives 180, to the left
        // 270 and above it 0.
        float angle = (float)Math.toDegrees((float)((float)Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x) + Math.PI / 2));
        return (angle < 0) ? angle + 360 : angle;
    }
}
