/*
 * Configures and runs an android.hardware.Camera preview for a given camera id. startPreview sets
 * the preview size, an optional zoom derived from the lens's horizontal view angle, the target
 * surface and a display orientation matching the screen rotation, then starts frames.
 * ModuleImageMatch gates zoom through useZoom and receives the computed factor through setZoom.
 * pausePreview and resumePreview only stop and start frames, while stopPreview also detaches the
 * surface.
 */
package rendaTix;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obterio.module.imagematch.ModuleImageMatch;

import java.io.IOException;
import java.util.List;

public class CameraPreview {

    private static final String TAG = CameraPreview.class.getCanonicalName();

    /**
     * Pixel-count threshold, width times height, used when choosing a preview size.
     */
    private static final int STANDARD_RESOLUTION = 35000;
    private final ModuleImageMatch mModuleImageMatch;
    private int mCameraId;
    private Camera mCamera;
    public CameraPreview(Context context, Camera camera, int cameraId, ModuleImageMatch moduleImageMatch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new AssertionError("Android version not compatible, needs API level " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        }

        mModuleImageMatch = moduleImageMatch;
        mCameraId = cameraId;
        mCamera = camera;
    }

    public void startPreview(SurfaceHolder surfaceHolder, Camera.Size size, int rotation) throws IOException {
        Camera.Parameters parameters = mCamera.getParameters();

        Log.i("CameraPreview", String.format("Preview size = %d x %d", size.width, size.height));
        parameters.setPreviewSize(size.width, size.height);

        if (parameters.isZoomSupported() && mModuleImageMatch.useZoom()) {

//            calc zoom ratio using horizontal view angle and captor size
            double value = Math.toRadians(parameters.getHorizontalViewAngle()) * 0.5;
            float pseudoCaptorSize = (float) (2.0 * Math.tan(value));

            mModuleImageMatch.setZoom(1.25f / pseudoCaptorSize);

            List<Integer> zoomRatios = parameters.getZoomRatios();

            int leastDiff = Integer.MAX_VALUE;
            Integer closest = null;

            // find closest available ratio
            for (Integer ratio : zoomRatios) {
                // Camera zoom ratios are in hundredths, with 100 meaning 1x, so the factor is
                // scaled by 100. If getZoom reports 2.33, the ratios 100, 150, 200 and 250 differ
                // by 133, 83, 33 and 17, and 250 wins. The cast truncates the difference.
                int diff = (int) Math.abs(ratio - mModuleImageMatch.getZoom() * 100);
                if (diff < leastDiff) {
                    closest = ratio;
                    leastDiff = diff;
                }
            }

            // Guards against an empty ratio list, where closest stays null; setZoom takes the
            // index of the ratio, not the ratio.
            if (zoomRatios.contains(closest)) {
                Log.i(TAG, "ZoomRatio: " + closest);
                parameters.setZoom(zoomRatios.indexOf(closest));
            }

        }

        else {
            Log.e(TAG, "zoom not supported");
            mModuleImageMatch.setZoom(1.f);
        }

        // Size and zoom are applied before the surface is attached and before preview starts.
        mCamera.setParameters(parameters);
        mCamera.setPreviewDisplay(surfaceHolder);
        changeOrientation(rotation);
        resumePreview();
    }

    public void stopPreview() throws IOException {
        mCamera.stopPreview();
        // Detaches the surface after frames stop, so startPreview must be called again with a
        // holder before the preview can resume.
        mCamera.setPreviewDisplay(null);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void pausePreview() {
        mCamera.stopPreview();
    }

    public void resumePreview() {
        mCamera.startPreview();
    }

    private void changeOrientation(int rotation) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, camInfo);

        int deg = 0;
        // Any other rotation value leaves deg at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                deg = 0;
                break;
            case Surface.ROTATION_90:
                deg = 90;
                break;
            case Surface.ROTATION_180:
                deg = 180;
                break;
            case Surface.ROTATION_270:
                deg = 270;
                break;
        }

        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera with sensor orientation 270 and ROTATION_0: (270 + 0) % 360 = 270, then
            // (360 - 270) % 360 = 90.
            deg = (camInfo.orientation + deg) % 360;
            deg = (360 - deg) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera with sensor orientation 90 and ROTATION_90: (90 - 90 + 360) % 360 = 0.
            deg = (camInfo.orientation - deg + 360) % 360;
        }

        mCamera.setDisplayOrientation(deg);
    }

    /**
     * Returns the supported size with the smallest pixel count above STANDARD_RESOLUTION. If no
     * size exceeds it, the first listed size is returned.
     */
    public static Camera.Size findBiggestPreviewSize(Camera mCamera) {

        Camera.Parameters params = mCamera.getParameters();

        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        Camera.Size chosenSize = previewSizes.get(0);
        Camera.Size fixedChosenSize = previewSizes.get(0);

        int maxResolution = 0;
        int maxPixelDiff = Integer.MAX_VALUE;
        for (Camera.Size size : previewSizes) {

            int currentResolution = size.width * size.height;
            Log.i("CameraPreview",
                    String.format("Supported preview resolution: %d x %d : %d", size.width, size.height,
                            currentResolution));

            if (currentResolution > maxResolution) {
                maxResolution = currentResolution;
                fixedChosenSize = size;
            }

            if (currentResolution > STANDARD_RESOLUTION) {
                int pixelDiff = currentResolution;

                if (pixelDiff < maxPixelDiff) {

                    maxPixelDiff = pixelDiff;
                    chosenSize = size;
                }
            }

        }

        if (chosenSize == null) {
            chosenSize = fixedChosenSize; // default size is biggest
        }

        return chosenSize;
    }

}
