/*
 * Full-screen landscape capture screen that takes one photo or one video, chosen by the is_video
 * intent extra, and returns the saved file's Uri as the activity result. The camera is opened and
 * its preview attached in onPostResume, and released in onPause, so each resume gets a new Camera
 * and CameraPreview. Photos arrive through onPictureTaken, are rotated when the orientation
 * listener reports a non-zero angle, and are written as JPEG. Video goes through
 * prepareVideoRecorder, startRecording and stopRecording on the same Camera, which is unlocked for
 * MediaRecorder and locked again when the recorder is released.
 */
package com.calvaza.ridebook.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.calvaza.ridebook.R;
import com.calvaza.ridebook.listeners.CameraOrientationListener;
import com.calvaza.ridebook.views.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RideBookCameraActivity extends Activity implements Camera.PictureCallback {

    private static final String TAG = RideBookCameraActivity.class.getSimpleName();

    public final static String INTENT_IS_VIDEO = "is_video";

    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;
    private File mVideoOutputFile;
    private boolean mIsVideo;
    private boolean mIsRecording = false;
    private CameraOrientationListener mOrientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is the default result, so backing out, a missing camera or a failed save all
        // report RESULT_CANCELED; only a saved photo or a cleanly stopped recording replaces it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);
        mIsVideo = getIntent().getBooleanExtra(INTENT_IS_VIDEO, false);

        // Landscape, no window title, full screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature has to run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ridebook_camera);

        if (mIsVideo) {
            findViewById(R.id.video_capture_button).setVisibility(View.VISIBLE);
            findViewById(R.id.photo_capture_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.video_capture_button).setVisibility(View.GONE);
            findViewById(R.id.photo_capture_button).setVisibility(View.VISIBLE);
        }

        // Both capture buttons are handed to the orientation listener, whichever of them is
        // visible.
        mOrientationListener = new CameraOrientationListener(this, Arrays.asList(new View[]{findViewById(R.id.video_capture_button), findViewById(R.id.photo_capture_button)}));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled here and disabled in onPause, so orientation tracking runs only while the
        // activity is in the foreground.
        mOrientationListener.enable();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Open the camera and show preview
        mCamera = getCameraInstance();
        if (mCamera == null) {
            Log.e(TAG, "Camera is not available");
            finish();
            return;
        }
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        // After a pause the previous preview view is still in the frame; removing it leaves only
        // the preview bound to the camera opened just above.
        if (mPreview != null) {
            preview.removeView(mPreview);
        }
        mPreview = new CameraPreview(RideBookCameraActivity.this, mCamera);
        preview.addView(mPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
        // The recorder is released before the camera because releaseMediaRecorder calls
        // mCamera.lock(), which needs mCamera still set.
        releaseMediaRecorder();
        mIsRecording = false;
        releaseCamera();
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Locking takes the camera back from MediaRecorder after the unlock in
            // prepareVideoRecorder, so releaseCamera can stop the preview and release it.
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns false when prepare fails, after releasing the recorder and relocking the camera.
     * MediaRecorder accepts sources, profile, output file and preview surface only in the order
     * used here.
     */
    private boolean prepareVideoRecorder() {
        boolean result = true;
        mMediaRecorder = new MediaRecorder();
        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOrientationHint(mOrientationListener.getRotationAngle(true));
        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

        // Step 4: Set output files
        mVideoOutputFile = createOutputFile(Environment.DIRECTORY_MOVIES, ".mp4");
        mMediaRecorder.setOutputFile(mVideoOutputFile.getPath());

        // Limit the output to 8 MB
        mMediaRecorder.setMaxFileSize((long) (8 * 1024 * 1024));
        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            result = false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            result = false;
        }
        return result;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Any exception from Camera.open is swallowed and null is returned; onPostResume treats
        // null as unavailable and finishes.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c;
    }

    public void onTakePictureClick(View view) {
        mCamera.takePicture(null, null, RideBookCameraActivity.this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // 0 keeps the original bytes, 90 and 180 are applied as given, and 270 is turned into 90,
        // so both 90 and 270 give the same quarter turn.
        int rotate = mOrientationListener.getRotationAngle();

        // A 270 degree angle is applied as 90 degrees
        if (rotate == 270) {
            rotate = 90;
        }

        Log.i(TAG, "Picture rotation angle: " + rotate);

        // With an angle of 0 neither bitmap is built and the camera's JPEG bytes are saved
        // untouched. Any other angle decodes, rotates and recompresses the image at quality 90.
        final Bitmap bitmap = (rotate == 0) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);

        final Bitmap processedBmp = (rotate == 0) ? null : rotateBitmap(bitmap, rotate);

        File pictureFile = createOutputFile(Environment.DIRECTORY_PICTURES, ".jpg");
        // The result is set and finish() runs only after the data has been flushed.

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile.getPath());
            if (bitmap == null) { // If null then we get the original data
                fos.write(data);
            } else { // If there is a processed bitmap then we save it
                processedBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            fos.flush();
            // On an IO error the result stays canceled and the activity stays open, since finish()
            // is only reached after a successful flush.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile)));
            finish();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException saving jpg", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException saving jpg", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignore close failure
                }
            }
        }

    }

    private File createOutputFile(String type, String extension) {
        // Files go to the public external directory for the given type, named wz_ plus the current
        // time in milliseconds plus the extension, for example wz_<millis>.mp4.
        return new File(Environment.getExternalStoragePublicDirectory(type), "wz_" + System.currentTimeMillis() + extension);
    }

    private Bitmap rotateBitmap(Bitmap image, int angle) {
        int w = image.getWidth();
        int h = image.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(angle);

        // With filtering on, a 90 degree turn swaps the dimensions, so a 1920x1080 image comes out
        // as 1080x1920.
        return Bitmap.createBitmap(image, 0, 0, w, h, mtx, true);
    }

    public void onRecordVideoClick(View v) {
        // The first tap starts recording. The second tap disables the button before stopping, so a
        // further tap cannot reach stopRecording while finish() is pending.
        if (mIsRecording) {
            // disable button
            v.setEnabled(false);
            v.setSelected(false);
            // stop recording and finish
            stopRecording();

        } else {
            // start recording
            v.setSelected(true);
            startRecording();
        }
    }

    private void stopRecording() {
        findViewById(R.id.rec_infos).setVisibility(View.GONE);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when it is stopped almost at once. The result then stays canceled, but the
            // activity still finishes.
            mMediaRecorder.stop(); // stop the recording
            setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mVideoOutputFile)));
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException stopping MediaRecorder", e);
        }
        finish();
    }

    private void startRecording() {
        // If preparation fails, mIsRecording stays false, so the next tap tries to start again.
        if (!prepareVideoRecorder()) {
            return;
        }
        mIsRecording = true;
        // Orientation tracking stops here because the recording's orientation hint was already
        // fixed in prepareVideoRecorder.
        mOrientationListener.disable();
        findViewById(R.id.rec_indicator).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rec_indicator_blink));
        findViewById(R.id.rec_infos).setVisibility(View.VISIBLE);
        // Recording starts only after the indicator animation and the recording info have been
        // shown.
        mMediaRecorder.start();
    }
}
