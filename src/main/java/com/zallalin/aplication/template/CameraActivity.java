/*
 * Runs a camera preview with a face overlay, lets the user change the items drawn on a detected
 * face, and takes a picture. onCreate wires views and listeners and, once camera permission is
 * granted, createFaceDetector builds a detector and camera source for AppState.cameraFacing;
 * onResume and switchCamera start that source in the preview, and onPause stops it. Each detected
 * face gets a FaceTracker from FaceTrackerFactory, which also publishes its FaceGraphic in the
 * faceGraphic field. Category buttons set AppState.selectedCategory, and next/prev buttons and
 * swipes step that category's index in AppState and load the item into faceGraphic. A capture by
 * button or volume-down ends in onPicture, which stores a copy of the bitmap in AppState and opens
 * EditorActivity after a short flash.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zallalin.aplication.template.camera.CameraSourcePreview;
import com.zallalin.aplication.template.camera.FaceGraphic;
import com.zallalin.aplication.template.camera.GraphicOverlay;
import com.zallalin.aplication.template.core.AppState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Camera screen with a live face overlay. One sticker category is active at a time, chosen by
 * AppState.selectedCategory. Next/prev buttons and swipes cycle the item index within that
 * category.
 */
public class CameraActivity extends BaseActivity implements
        View.OnClickListener, CameraSourcePreview.CameraSourcePreviewListener, GraphicOverlay.GraphicOverlayListener {

    /**
     * Filled by initViews, which onCreate calls before setting any listener, so later methods
     * assume these are non-null.
     */
    private ConstraintLayout rootLayout;
    private RelativeLayout container;
    private CameraSourcePreview preview;

    private GraphicOverlay faceOverlay;

    private ImageView backButton, swapButton, captureButton;
    private ImageView nextButton, prevButton;
    private ImageView noseButton, eyeButton, headButton, lipButton;

    /**
     * Set by each FaceTracker constructor, so it holds the graphic of the most recently tracked
     * face and stays null until a face is detected; cycleSelection does nothing while it is null.
     */
    private FaceGraphic faceGraphic;

    /**
     * Built by createFaceDetector only after camera permission is granted; startCameraSource skips
     * it while null, and a failed start sets it back to null.
     */
    private CameraSource cameraSource = null;
    boolean running = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_camera);

        // initViews must come first because the listener wiring and button updates below use the
        // fields it fills.
        initViews();

        faceOverlay.setSwipeListener(this);
        preview.setListener(this);

        // With permission already granted, the detector and camera source are built here, before
        // onResume starts them; otherwise they are built from onRequestPermissionsResult.
        checkCameraPermission();

        setClickListeners();

        if (faceGraphic != null) {
            if (AppState.eyesCount > 1) faceGraphic.loadEyes(1);
            else if (AppState.headCount > 1) faceGraphic.loadHead(1);
            else if (AppState.noseCount > 1) faceGraphic.loadNose(1);
            else if (AppState.mouthCount > 1) faceGraphic.loadMouth(1);
        }

        updateButtonImages();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.activity_camera);
        container = findViewById(R.id.relativeLayout);
        preview = findViewById(R.id.preview);
        faceOverlay = findViewById(R.id.faceOverlay);
        backButton = findViewById(R.id.back);
        swapButton = findViewById(R.id.cameraSwap);
        captureButton = findViewById(R.id.capture);

        nextButton = findViewById(R.id.next_btn);
        prevButton = findViewById(R.id.prev_btn);

        noseButton = findViewById(R.id.noses_btn);
        eyeButton = findViewById(R.id.eyes_btn);
        headButton = findViewById(R.id.heads_btn);
        lipButton = findViewById(R.id.lips_btn);
    }

    /**
     * Each category button shows only when its category has more than one item; onViewsReady uses
     * the same count > 1 test, so it only ever selects a visible button.
     */
    private void updateButtonImages() {
        if (AppState.mouthCount > 1) lipButton.setImageResource(getDrawableId("lips_btn"));
        else lipButton.setVisibility(View.GONE);

        if (AppState.headCount > 1) headButton.setImageResource(getDrawableId("head_btn"));
        else headButton.setVisibility(View.GONE);

        if (AppState.eyesCount > 1) eyeButton.setImageResource(getDrawableId("eyes_btn"));
        else eyeButton.setVisibility(View.GONE);

        if (AppState.noseCount > 1) noseButton.setImageResource(getDrawableId("noses_btn"));
        else noseButton.setVisibility(View.GONE);

    }

    private void checkCameraPermission(){
        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (rc == PackageManager.PERMISSION_GRANTED) {
            createFaceDetector();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Picks the first active category in the same priority as onCreate. If every count is 1 or
     * less, all four buttons stay dimmed and selectedCategory keeps its previous value.
     */
    @Override
    protected void onViewsReady() {
        super.onViewsReady();

        // All four are dimmed first so only the chosen button ends at full alpha.
        dimButtons();
        if (AppState.eyesCount > 1) {
            AppState.selectedCategory = 0;
            eyeButton.setAlpha(1f);
        } else if (AppState.headCount > 1) {
            AppState.selectedCategory = 2;
            headButton.setAlpha(1f);
        } else if (AppState.noseCount > 1) {
            AppState.selectedCategory = 1;
            noseButton.setAlpha(1f);
        } else if (AppState.mouthCount > 1) {
            AppState.selectedCategory = 3;
            lipButton.setAlpha(1f);
        }
    }

    private void takePicture() {
        preview.takePicture();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        // Next, previous and the four category buttons share onClick, which dispatches on view id.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        eyeButton.setOnClickListener(this);
        noseButton.setOnClickListener(this);
        headButton.setOnClickListener(this);
        lipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Category clicks only change the selection; the shown item changes on the next next/prev
        // press or swipe.
        switch (view.getId()) {
            case R.id.next_btn:
                cycleSelection(+1);
                break;
            case R.id.prev_btn:
                cycleSelection(-1);
                break;
            case R.id.heads_btn:
                dimButtons();
                AppState.selectedCategory = 2; // head
                headButton.setAlpha(1f);
                break;
            case R.id.eyes_btn:
                dimButtons();
                AppState.selectedCategory = 0; // eye
                eyeButton.setAlpha(1f);
                break;
            case R.id.noses_btn:
                dimButtons();
                AppState.selectedCategory = 1; // nose
                noseButton.setAlpha(1f);
                break;
            case R.id.lips_btn:
                dimButtons();
                AppState.selectedCategory = 3; // lips
                lipButton.setAlpha(1f);
                break;
        }
        // Runs after every click routed here, including next and previous, not only category
        // changes.
        CmsManager.showAd(this, getString(R.string.cms_click));
    }

    /**
     * Half alpha marks an unselected category; callers restore the selected button to 1
     * afterwards.
     */
    private void dimButtons() {
        eyeButton.setAlpha(0.5f);
        noseButton.setAlpha(0.5f);
        headButton.setAlpha(0.5f);
        lipButton.setAlpha(0.5f);
    }

    // Moves the selection of the active category by offset, wrapping around at both ends
    private void cycleSelection(int offset) {
        // Before any face has been tracked there is no graphic, so the index is left unchanged.
        if(faceGraphic == null) return;
        // Example with eyesCount 5: index 4 plus 1 gives 5, which wraps to 0; index 0 minus 1
        // gives -1, which wraps to 4. A selectedCategory outside 0 to 3 matches no case and
        // nothing changes.
        switch (AppState.selectedCategory) {
            case 0:
                AppState.eyesIndex += offset;
                if (AppState.eyesIndex < 0) AppState.eyesIndex = AppState.eyesCount - 1;
                if (AppState.eyesIndex >= AppState.eyesCount) AppState.eyesIndex = 0;
                faceGraphic.loadEyes(AppState.eyesIndex);
                break;
            case 1:
                AppState.noseIndex += offset;
                if (AppState.noseIndex < 0) AppState.noseIndex = AppState.noseCount - 1;
                if (AppState.noseIndex >= AppState.noseCount) AppState.noseIndex = 0;
                faceGraphic.loadNose(AppState.noseIndex);
                break;
            case 2:
                AppState.headIndex += offset;
                if (AppState.headIndex < 0) AppState.headIndex = AppState.headCount - 1;
                if (AppState.headIndex >= AppState.headCount) AppState.headIndex = 0;
                faceGraphic.loadHead(AppState.headIndex);
                break;
            case 3:
                AppState.mouthIndex += offset;
                if (AppState.mouthIndex < 0) AppState.mouthIndex = AppState.mouthCount - 1;
                if (AppState.mouthIndex >= AppState.mouthCount) AppState.mouthIndex = 0;
                faceGraphic.loadMouth(AppState.mouthIndex);
                break;
        }
    }

    /**
     * onKeyDown clears captureEnabled before the volume-down capture, so later volume-down presses
     * in this activity take no further pictures; the capture button is not gated by it.
     */
    boolean captured, captureEnabled = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume button
            if (captureEnabled) {
                captureEnabled = false;
                preview.takePicture();
                captured = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back button
            onBackPressed();
        }
        // Returning true for every key code consumes all key events here, so volume-up and other
        // keys skip their default handling.
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        final Activity thisActivity = this;

        Log.w("FACE", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Without a rationale to show, the request goes out at once; request code 2 is the one
        // onRequestPermissionsResult below handles.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(thisActivity, permissions, 2);
            return;
        }

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, 2);
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener ignores its view argument; preview is passed only because
                        // onClick needs a View.
                        listener.onClick(preview);
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first; while there is no camera source yet, nothing
        // starts.
        startCameraSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startCameraSource in onResume, so the preview is stopped and restarted
        // across each pause.
        preview.stop();
        running = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.a();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, used by requestCameraPermission, is handled here; other codes go to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, as when the request is interrupted, is treated like a
        // denial. On grant only the source is built; startCameraSource is what starts it.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createFaceDetector();
            return;
        } else {
            // we can't use the camera without permission
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Finishing also detaches this activity as the overlay's swipe listener.
                    finish();
                    releaseOverlay();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("")
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, listener)
                    .show();
        }
    }

    private void createFaceDetector() {
        // Two builder settings depend on AppState.cameraFacing, so the detector and source must be
        // rebuilt whenever the facing changes, as switchCamera does.
        Context context = getApplicationContext();

        // A face detector is created to detect faces
        FaceDetector faceDetector = new FaceDetector.Builder(context)
                .b(1)
                .c(0)
                .b(true)
                .a(1).a(AppState.cameraFacing == CameraSource.CAMERA_FACING_FRONT ? 0.35f : 0.15f)
                .a(AppState.cameraFacing == CameraSource.CAMERA_FACING_FRONT)
                .a();

        // The factory creates a tracker for each detected face.
        MultiProcessor.Factory<Face> factory = new FaceTrackerFactory();

        faceDetector.a(new MultiProcessor.Builder(factory).a());

        boolean operational = faceDetector.b();
        // A non-operational result is only logged; the camera source below is built regardless.
        if (!operational) {
            Log.w("FACE", "Face detector dependencies are not yet available.");
        }

        // The camera source is built for the currently selected camera.
        cameraSource = new CameraSource.Builder(context, faceDetector)
                .a(true)
                .a(320, 240)
                .a(AppState.cameraFacing)
                .a(60.0f)
                .a();

    }

    /**
     * The old preview is stopped and the old source handled before a new one is built. The facing
     * flip must come before createFaceDetector, which reads AppState.cameraFacing. Any value other
     * than CAMERA_FACING_BACK becomes CAMERA_FACING_BACK.
     */
    private void switchCamera() {
        preview.stop();
        if (cameraSource != null) {
            cameraSource.a();
        }
        if (AppState.cameraFacing == CameraSource.CAMERA_FACING_BACK) {
            AppState.cameraFacing = CameraSource.CAMERA_FACING_FRONT;
        } else {
            AppState.cameraFacing = CameraSource.CAMERA_FACING_BACK;
        }
        createFaceDetector();
        // The new source must be started here because no onResume follows a swap.
        startCameraSource();
    }

    private void startCameraSource() {

        int code = GoogleApiAvailability.a().a(
                getApplicationContext());
        // A nonzero code shows a dialog built from that code with request code 9001, but startup
        // continues either way.
        if (code != 0) {
            GoogleApiAvailability.a().a(this, code, 9001).show();
        }

        // Stays null until permission is granted or after a failed start, in which case nothing is
        // started.
        if (cameraSource != null) {
            try {
                preview.start(cameraSource, faceOverlay);
            } catch (IOException e) {
                Log.e("FACE", "Unable to start camera source.", e);
                // Dropping the source to null makes later resumes skip starting until
                // createFaceDetector builds a new one.
                cameraSource.a();
                cameraSource = null;
            }
        }
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within the app's
     * associated face GraphicOverlay.
     */
    private class FaceTracker extends Tracker<Face> {
        /**
         * Landmark positions last seen for this face, keyed by landmark id and stored relative to
         * the face, so findLandmark can estimate one missing from a later frame.
         */
        private Map<Integer, PointF> landmarks = new HashMap<>();
        private GraphicOverlay overlay;
        private FaceGraphic graphic;

        /**
         * Publishing the graphic to the outer faceGraphic makes it the target of category loads
         * and cycleSelection; with several faces only the newest tracker's graphic receives them.
         */
        FaceTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            graphic = new FaceGraphic(overlay);
            faceGraphic = graphic;
        }

        /**
         * Tags the graphic with the tracker's face id.
         */
        @Override
        public void a(int faceId, Face face) {
            graphic.setFaceId(faceId);
        }

        /**
         * Updates the face graphic with the latest face and its landmark positions.
         */
        @Override
        public void a(Detector.Detections<Face> detectionResults, Face face) {
            // Adding on every update, paired with removal in the two callbacks below, puts the
            // graphic back once the face is seen again.
            overlay.add(graphic);
            // Caching first stores the landmarks present in this frame before the lookups below,
            // which fall back to the cache only for missing ones.
            cacheLandmarks(face);

            PointF leftEye = findLandmark(face, Landmark.LEFT_EYE);
            PointF rightEye = findLandmark(face, Landmark.RIGHT_EYE);
            PointF noseBase = findLandmark(face, Landmark.NOSE_BASE);
            PointF leftMouth = findLandmark(face, Landmark.LEFT_MOUTH);
            PointF rightMouth = findLandmark(face, Landmark.RIGHT_MOUTH);

            // A landmark never seen for this face arrives as null.
            graphic.updateFace(face, leftEye, rightEye, noseBase, leftMouth, rightMouth);
        }

        private void cacheLandmarks(Face face) {
            for (Landmark landmark : face.d()) {
                // Example: a point x of 150 with face.a().x of 100 and face.b() of 200 is stored
                // as (150 - 100) / 200 = 0.25.
                PointF point = landmark.a();

                // Normalize point relative to face position and size:
                float x = (point.x - face.a().x) / face.b();
                float y = (point.y - face.a().y) / face.c();
                point = new PointF(x,y);

                // A later sighting of the same landmark id overwrites the earlier entry; entries
                // are never removed.
                landmarks.put(landmark.b(), point);
            }

        }

        private PointF findLandmark(Face face, int id) {
            // Find landmark in the current detection results if present
            for (Landmark landmark : face.d()) {
                if (landmark.b() == id) {
                    return landmark.a();
                }
            }

            // Find landmark in cache if present
            PointF cached = landmarks.get(id);
            // Null only when this landmark id has never been cached for this face.
            if (cached == null) {
                return null;
            }

            // Reverses cacheLandmarks on the current face: with face.a().x now 120 and face.b()
            // 200, the cached 0.25 becomes 120 + 0.25 * 200 = 170.
            float x = face.a().x + cached.x * face.b();
            float y = face.a().y + cached.y * face.c();
            return new PointF(x,y);

        }

        /**
         * Removes the graphic when the face is not detected in a frame.
         */
        @Override
        public void a(Detector.Detections<Face> detectionResults) {
            overlay.remove(graphic);
        }

        /**
         * Removes the graphic when tracking of the face ends.
         */
        @Override
        public void a() {
            overlay.remove(graphic);
        }
    }

    public void releaseOverlay() {
        // Called on both exit paths, the permission-denied dialog and the editor handoff,
        // alongside finish.
        faceOverlay.clearSwipeListener(this);
    }


    // Swipe events
    @Override
    public void onSwipeLeft() {
        // A left swipe steps forward and a right swipe steps back, like next and previous.
        cycleSelection(+1);
    }

    @Override
    public void onSwipeRight() {
        cycleSelection(-1);
    }

    /**
     * Factory for creating a face tracker to be associated with a new face.
     */
    public class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> a(Face face) {
            // Every tracker draws on the activity's single faceOverlay.
            return new FaceTracker(faceOverlay);
        }
    }

    /**
     * No super call, so inherited banner handling does not run on this screen.
     */
    @Override
    public void onBannerLoaded(String path) {

    }

    /**
     * The copy is made mutable, the second argument to Bitmap.copy, and is stored in AppState
     * before the flash starts.
     */
    @Override
    public void onPicture(Bitmap bitmap) {
        // First copy bitmap for the editor
        AppState.getInstance().previewBitmap = bitmap.copy(bitmap.getConfig(), true);

        // Start flash animation
        animateAndOpenEditor();
    }

    public void animateAndOpenEditor() {

        // Set flash effect for animation
        ObjectAnimator fadeAlphaAnimation = ObjectAnimator.ofFloat(preview, View.ALPHA, 1f, 0.5f);
        // A one-cycle CycleInterpolator runs the fraction through one sine wave, so alpha reaches
        // 0.5 at 25 ms, is back to 1 at 50 ms, goes briefly above 1 (drawn as 1) and ends at 1
        // after 100 ms.
        fadeAlphaAnimation.setInterpolator(new CycleInterpolator(1f));
        fadeAlphaAnimation.setDuration(100);
        fadeAlphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Waits 150 ms after the flash ends, then starts the editor, detaches the swipe
            // listener and finishes, so this screen leaves the back stack.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Start editor activity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CameraActivity.this, EditorActivity.class);
                        startActivity(intent);
                        releaseOverlay();
                        finish();
                    }
                }, 150);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fadeAlphaAnimation.start();
    }
}
