/*
 * Shows the live camera preview in a SurfaceView placed under the container's other children. The
 * camera and the surface have separate lifecycles: resume() opens the camera, surfaceCreated marks
 * the surface ready, and whichever of the two comes second starts the preview. pause() releases
 * the camera, while surfaceDestroyed only stops the preview. The owning activity must call
 * resume() and pause() from its own lifecycle.
 */
package com.obterio.calvaza.application.template.activities.poi.game;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Live back-camera preview shown behind a game web view: a SurfaceView added as the first child
 * of the given container. resume() opens the camera and starts the preview (as soon as the
 * surface exists), pause() stops it and releases the camera.
 */
public class CameraBackground implements SurfaceHolder.Callback {

    private static final String TAG = CameraBackground.class.getCanonicalName();

    private final Activity mActivity;
    private final SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mSurfaceReady = false;

    public CameraBackground(Activity activity, ViewGroup container) {
        mActivity = activity;
        mSurfaceView = new SurfaceView(activity);
        mSurfaceView.getHolder().addCallback(this);
        // Index 0 makes the preview the first child, so it is drawn beneath every sibling added to
        // the container.
        container.addView(mSurfaceView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void resume() {
        if (mCamera == null) {
            try {
                // If opening fails, mCamera stays null and the rest of resume() does nothing; the
                // next resume() tries again.
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera not available", e);
            }
        }
        // Until surfaceCreated has run there is nothing to draw on, so the preview waits for that
        // callback.
        if (mCamera != null && mSurfaceReady) {
            startPreview();
        }
    }

    public void pause() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field lets the next resume() open the camera again.
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Camera preview failed", e);
        }
    }

    /**
     * Back camera sensor orientation minus the display rotation.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the result non-negative, e.g. sensor 90 with display rotation 270 gives
        // (90 - 270 + 360) % 360 = 180, and rotation 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // The preview is stopped before the surface is reattached, and startPreview() applies
            // the current orientation again.
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
