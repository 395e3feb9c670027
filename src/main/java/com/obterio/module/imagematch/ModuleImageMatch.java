/*
 * Matches live back-camera frames against a reference image and reports when they line up.
 * setRefImage scales the reference to the display height, and startCapture equalizes it at a fixed
 * height and builds reference keypoints. The surface callback then opens the camera and sends each
 * preview frame through CameraMatchCallback. Each frame is equalized, fitted and zoomed onto a
 * black canvas the size of the reference, then compared. If the distance stays under the threshold
 * for the find delay, the handler runs matchFound, which animates the result views, stops capture
 * and disposes the match state.
 */
package com.obterio.module.imagematch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import rendaTix.BitmapHelpers;
import rendaTix.CameraCapture;
import rendaTix.CameraPreview;
import rendaTix.MatchKeypoints;
import rendaTix.MatchResult;
import rendaTix.RendaTix;

public class ModuleImageMatch implements SurfaceHolder.Callback {

    static private final String TAG = ModuleImageMatch.class.getCanonicalName();

    /**
     * Height in pixels that the reference and every frame are scaled to before equalization and
     * keypoint extraction; the width follows each bitmap's aspect ratio.
     */
    static private final int PROCESSING_BITMAP_HEIGHT = 320;
    /**
     * Divides the display size in loadImage; with 1 the reference is scaled to the full display
     * height.
     */
    static private final int REF_IMAGE_SCALE_FACTOR = 1;
    /**
     * Divides the composed layer bitmap and its target rectangle in updateLayer; with 1 the layer
     * is exactly the reference's size.
     */
    static private final int LAYER_DIVIDER = 1;

    /**
     * Passed to MatchKeypoints for both the reference and every frame, so both sides are extracted
     * the same way.
     */
    private static final int TOLERANCE = 1500;
    /**
     * Default for Config.mDistanceThreshold; a frame matches only when its distance is above 0 and
     * below this value.
     */
    private static final float DISTANCE_THRESHOLD = 5;
    /**
     * Default time in milliseconds a match must hold before matchFound runs; any non-matching
     * frame in between cancels it.
     */
    private static final long FIND_DELAY = 600;

    public static final float PSEUDO_CAPTOR_SIZE = 1.25f;

    //-----------------------------------------------------------------------------

    public static class Config {
        /**
         * Tuning read by the frame callback on every frame; the constructor falls back to these
         * defaults when given a null Config.
         */
        private float mDistanceThreshold = DISTANCE_THRESHOLD;
        private long mFindDelay = FIND_DELAY;
        private boolean mUseFOV = false;

        public void useFOV(boolean isUseFOV) {
            mUseFOV = isUseFOV;
        }

        public void setThreshold(float value) {
            mDistanceThreshold = value;
        }

        public void setFindDelay(long value) {
            mFindDelay = value;
        }
    }

    //-----------------------------------------------------------------------------

    public boolean useZoom() {
        return mConfig.mUseFOV;
    }

    /**
     * Recycles the previous overlay before decoding the new one, so a view still showing the old
     * bitmap must be given the new one. The view gets the raw bitmap here; updateLayer replaces it
     * with the positioned, zoomed composition.
     */
    public void setImageLayer(String assetPath) {
        if (mLayerBitmap != null)
            mLayerBitmap.recycle();

        mLayerBitmap = AssetBitmapLoader.decodeFile(assetPath);
        if (mLayerImageView != null)
            mLayerImageView.setImageBitmap(mLayerBitmap);
    }

    /**
     * loadImage scales the decoded asset to the display height and recycles the decoded original,
     * so only the scaled copy is kept.
     */
    public void setRefImage(String assetPath) throws IOException {
        if (mRefBitmap != null)
            mRefBitmap.recycle();

        mRefBitmap = loadImage(AssetBitmapLoader.decodeFile(assetPath));

        if (mRefImageView != null)
            mRefImageView.setImageBitmap(mRefBitmap);
    }

    public View getRefImageView() {
        return mRefImageView;
    }

    /**
     * Values are in units where 100000 spans the reference; on an 800-pixel-wide reference, left
     * 25000 and width 50000 place the layer at x 200 with width 400.
     */
    public void setLayerDimension(int left, int top, int width, int height) {
        mLayerLeft = left;
        mLayerTop = top;
        mLayerWidth = width;
        mLayerHeight = height;
    }

    /**
     * Needs both mRefBitmap and mLayerBitmap loaded. The zoomed layer grows around its own centre:
     * with width 800, mLayerWidth 50000, mLayerLeft 25000 and zoom 2, scaledLayerWidth is 800,
     * layerWidth 400 and left 200 - 200 = 0.
     */
    public void updateLayer() {

        // create layer bitmap
        Bitmap newLayer = Bitmap.createBitmap(
                mRefBitmap.getWidth() / LAYER_DIVIDER,
                mRefBitmap.getHeight() / LAYER_DIVIDER,
                mLayerBitmap.getConfig());

        Canvas canvas = new Canvas(newLayer);

        // Float division keeps the zoom's fraction; the unzoomed sizes below use integer division
        // and truncate.
        int scaledLayerWidth = (int) (mRefBitmap.getWidth() * mZoom * mLayerWidth / 100000.0f);
        int scaledLayerHeight = (int) (mRefBitmap.getHeight() * mZoom * mLayerHeight / 100000.0f);

        int layerWidth = mRefBitmap.getWidth() * mLayerWidth / 100000;
        int layerHeight = mRefBitmap.getHeight() * mLayerHeight / 100000;

        // Subtracting half of the growth keeps the zoomed layer centred on where the unzoomed
        // layer would sit.
        int left = mRefBitmap.getWidth() * mLayerLeft / 100000 - (scaledLayerWidth - layerWidth) / 2;
        int top = mRefBitmap.getHeight() * mLayerTop / 100000 - (scaledLayerHeight - layerHeight) / 2;

        Rect targetRect = new Rect(
                left / LAYER_DIVIDER,
                top / LAYER_DIVIDER,
                (left + scaledLayerWidth) / LAYER_DIVIDER,
                (top + scaledLayerHeight) / LAYER_DIVIDER
        );

        // draw mLayerBitmap to a new layer
        canvas.drawBitmap(mLayerBitmap, null, targetRect, null);

        // The composed bitmap is what the layer view shows; mLayerBitmap stays the unzoomed source.
        if (mLayerImageView != null)
            mLayerImageView.setImageBitmap(newLayer);
    }

    public float getZoom() {
        return mZoom;
    }

    /**
     * The frame callback reads mZoom on every frame (scaling by 1/zoom), and the layer is redrawn
     * at once, so both bitmaps must already be loaded.
     */
    public void setZoom(float zoom) {
        mZoom = zoom;

        updateLayer();
    }

    //-----------------------------------------------------------------------------

    private Bitmap loadImage(Bitmap bitmap) throws IOException {

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Point imageSize = new Point(
                metrics.widthPixels / REF_IMAGE_SCALE_FACTOR,
                metrics.heightPixels / REF_IMAGE_SCALE_FACTOR);



        // Height matches the display and width keeps the image's aspect ratio; a 1000x500 image on
        // a 1920-pixel-high display becomes 3840x1920.
        int targetHeight = imageSize.y;
        int targetWidth = bitmap.getWidth() * targetHeight / bitmap.getHeight();

        Bitmap refBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

        if (bitmap != null) {
            bitmap.recycle();
        }

        return refBitmap;
    }

    /**
     * Registering the surface callback defers camera setup to surfaceChanged, which can only use
     * the reference state built below. mRefBitmap must already be set.
     */
    public void startCapture() {

        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView.getHolder().addCallback(this);
        }

        Bitmap refBitmapContrast = createBitmapForMatching(mRefBitmap);

        if (mRefDebugView != null)
            mRefDebugView.setImageBitmap(refBitmapContrast);

        Bitmap mask = null;

        // No mask is given, so keypoints are taken from the whole equalized reference.
        mRefMatchKeypoints = new MatchKeypoints(refBitmapContrast, mask, TOLERANCE);

        mRefImageSize = new Point(refBitmapContrast.getWidth(), refBitmapContrast.getHeight());

        // Holds the reference keypoints and compares them with each frame's keypoints in the frame
        // callback.
        mMatchResult = new MatchResult(mRefMatchKeypoints);
    }

    /**
     * Returns a new equalized bitmap of height 320; a 640x480 input gives 426x320. The scaled
     * intermediate is recycled.
     */
    private static Bitmap createBitmapForMatching(Bitmap bitmap) {
        int captureBitmapHeight = PROCESSING_BITMAP_HEIGHT;
        int captureBitmapWidth = captureBitmapHeight * bitmap.getWidth() / bitmap.getHeight();

        bitmap = Bitmap.createScaledBitmap(bitmap, captureBitmapWidth, captureBitmapHeight, true);

        Bitmap equalizedBitmap = Bitmap.createBitmap(captureBitmapWidth, captureBitmapHeight, bitmap.getConfig());
        BitmapHelpers.equalize(bitmap, equalizedBitmap);

        bitmap.recycle();

        return equalizedBitmap;
    }

    class CameraMatchCallback implements CameraCapture.PreviewCallback {
        @Override
        public void onPreviewFrame(Bitmap bitmap) {

            bitmap = createBitmapForMatching(bitmap);
            // The frame is first fitted, centred, into the reference size and then shrunk by
            // 1/zoom about the centre. With zoom 2 it covers half of each side, matching the
            // zoomed layer the user sees.
            float scale = 1.0f / mZoom;
            RectF matrixSrc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF matrixDst = new RectF(0, 0, mRefImageSize.x, mRefImageSize.y);

            Matrix matrix = BitmapHelpers.setRectToRect(matrixSrc, matrixDst, BitmapHelpers.ScaleToFit.CENTER);
            matrix.postScale(scale, scale, mRefImageSize.x * 0.5f, mRefImageSize.y * 0.5f);

            Bitmap newBitmap = Bitmap.createBitmap(mRefImageSize.x, mRefImageSize.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            // Black fills whatever the fitted and shrunk frame leaves uncovered, so those areas
            // contribute no stale pixels.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, matrix, null);


            MatchKeypoints captureMatchKeypoints = new MatchKeypoints(newBitmap, TOLERANCE);

            if (mCaptureDebugView != null)
                mCaptureDebugView.setImageBitmap(newBitmap);

            float distance = mMatchResult.matchKeypoints(captureMatchKeypoints);

            // Only the first matching frame posts the runnable; later matching frames leave it
            // pending. matchFound therefore fires only if no non-matching frame arrives within the
            // delay.
            if (distance > 0 && distance < mConfig.mDistanceThreshold) {
                if (!mIsFoundRunnableDelayed) {
                    mHandler.postDelayed(mFoundRunnable, mConfig.mFindDelay);
                    mIsFoundRunnableDelayed = true;
                }
            } else {
                // The listener hears the distance only on non-matching frames, and each such frame
                // cancels any pending detection.
                mIsFoundRunnableDelayed = false;
                mHandler.removeCallbacks(mFoundRunnable);

                if (mListener != null) {
                    mListener.imageDistanceChanged(distance);
                }
            }

            // Frame keypoints and the equalized frame are released on every frame; newBitmap is
            // not recycled because the debug view may still show it.
            captureMatchKeypoints.dispose();
            bitmap.recycle();
        }
    }

    /**
     * surrender true skips imageDetected and shows the surrender view instead of the success view.
     * One alpha animation is shared by the fading views, and its end hides the camera surface.
     * When there is no reference view, the surface is hidden at once.
     */
    private void matchFound(boolean surrender) {
        if (mListener != null && !surrender)
            mListener.imageDetected();

        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mSurfaceView != null)
                    mSurfaceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (mRefImageView != null) {
            mRefImageView.setVisibility(View.VISIBLE);
            mRefImageView.startAnimation(alphaAnim);
        }
        else {
            mSurfaceView.setVisibility(View.GONE);
        }

        if (mLayerImageView != null) {

            // Scales the layer view by 1/zoom about its centre, undoing the zoom drawn by
            // updateLayer; zoom 2 animates to half size.
            ScaleAnimation scaleAnim = new ScaleAnimation(1, 1 / mZoom, 1, 1 / mZoom, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(500);
            scaleAnim.setFillAfter(true);
            mLayerImageView.startAnimation(scaleAnim);
        }

        if (surrender) {
            if (mSurrenderView != null) {
                mSurrenderView.setVisibility(View.VISIBLE);
                mSurrenderView.startAnimation(alphaAnim);
            }
        }
        else {
            if (mSuccessView != null) {
                mSuccessView.setVisibility(View.VISIBLE);
                mSuccessView.startAnimation(alphaAnim);
            }
        }

        // Stops frame delivery and releases the match state. The camera stays open until
        // surfaceDestroyed, and the nulled fields make later calls skip disposal.
        if (mCapture != null) {
            mCapture.stop();
        }

        if (mMatchResult != null) {
            mMatchResult.dispose();
            mMatchResult = null;
        }

        if (mRefMatchKeypoints != null) {
            mRefMatchKeypoints.dispose();
            mRefMatchKeypoints = null;
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void setLayerImageView(ImageView imageView) {
        mLayerImageView = imageView;
    }

    public void setRefImageView(ImageView imageView) {
        mRefImageView = imageView;
    }

    public void setListener(ImageMatchListener listener) {
        mListener = listener;
    }

    public void setSuccessView(View view) {
        mSuccessView = view;
    }

    public void setSurrenderView(View view) {
        mSurrenderView = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the first surfaceChanged opens the camera; later size changes are ignored while
        // mPreview exists.
        if (mPreview == null) {

            int cameraID = RendaTix.findBackCameraID();
            Camera camera = Camera.open(cameraID);

            try {
                Camera.Size previewSize = CameraPreview.findBiggestPreviewSize(camera);

                // The preview size is used with width and height swapped, so its aspect is
                // compared with the view's as if rotated.
                int previewWidth = previewSize.height;
                int previewHeight = previewSize.width;

                // Sizes the surface to cover the view while keeping the preview's aspect. A
                // 1920x1080 preview on a 1080x2200 view first gives height 1920, which is less
                // than 2200, so it becomes 2200x1237, centred.
                int targetWidth = width;
                int targetHeight = targetWidth * previewHeight / previewWidth;

                if (targetHeight < height) {
                    targetHeight = height;
                    targetWidth = targetHeight * previewWidth / previewHeight;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetWidth, targetHeight);
                params.gravity = Gravity.CENTER;

                mSurfaceView.setLayoutParams(params);

                mPreview = new CameraPreview(mContext, camera, cameraID, this);
                mPreview.startPreview(holder, previewSize, 0);
            }
            catch (IOException e) {
                camera.release();
                mPreview = null;

                Log.e(TAG, "error during camera initialization", e);

                return;
            }

            // Capture starts only after the preview has started, and each frame goes to
            // CameraMatchCallback.
            mCapture = new CameraCapture(mContext, camera);
            mCapture.start(new CameraMatchCallback());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.i(TAG, "SurfaceView destroyed");

        // Teardown runs only when capture was started; it stops capture, stops the preview,
        // releases the camera and clears both fields.
        if (mCapture != null) {

            mCapture.stop();

            try {
                mPreview.stopPreview();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            mPreview.getCamera().release();

            mPreview = null;
            mCapture = null;
        }
    }

    /**
     * Cancels any pending detection first, so imageDetected cannot fire after giving up, then runs
     * the same end sequence in surrender mode.
     */
    public void surrender() {
        mHandler.removeCallbacks(mFoundRunnable);
        mIsFoundRunnableDelayed = false;
        matchFound(true);
    }

    //-----------------------------------------------------------------------------

    private CameraCapture mCapture;
    private CameraPreview mPreview;
    private MatchKeypoints mRefMatchKeypoints;
    private MatchResult mMatchResult;
    private Point mRefImageSize;
    private Bitmap mLayerBitmap;
    private Bitmap mRefBitmap;
    private int mLayerLeft;
    private int mLayerTop;
    private int mLayerWidth;
    private int mLayerHeight;
    private float mZoom = 1.0f;

    private final Context mContext;
    private final Config mConfig;
    private SurfaceView mSurfaceView;
    private ImageView mLayerImageView;
    private ImageView mRefImageView;
    private ImageView mCaptureDebugView;
    private ImageView mRefDebugView;
    private ImageMatchListener mListener;
    private View mSuccessView;
    private View mSurrenderView;


    /**
     * Created with the constructing thread's looper, so mFoundRunnable and matchFound run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * True while a detection is pending, which keeps each matching frame from posting the runnable
     * again.
     */
    private boolean mIsFoundRunnableDelayed = false;
    private final Runnable mFoundRunnable = new Runnable() {
        @Override
        public void run() {
            matchFound(false);
        }
    };

    public ModuleImageMatch(Context context, Config config) {
        mContext = context;

        if (config == null)
            mConfig = new Config();
        else
            mConfig = config;
    }

    /**
     * The view shows every composed frame that is compared and becomes visible when set.
     */
    public void setCaptureDebugView(ImageView view) {
        mCaptureDebugView = view;
        mCaptureDebugView.setVisibility(View.VISIBLE);
    }

    /**
     * The view shows the equalized reference from startCapture and becomes visible when set.
     */
    public void setRefDebugView(ImageView view) {
        mRefDebugView = view;
        mRefDebugView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any pending detection and drops view, listener and bitmap references. Camera
     * teardown is left to surfaceDestroyed, and the bitmaps are not recycled here.
     */
    public void stop() {
        mHandler.removeCallbacks(mFoundRunnable);
        mIsFoundRunnableDelayed = false;

        mRefImageView = null;
        mLayerImageView = null;

        if (mRefBitmap != null)
            mRefBitmap = null;
        if (mLayerBitmap != null)
            mLayerBitmap = null;

        if (mSurfaceView != null)
            mSurfaceView = null;
        if (mListener != null)
            mListener = null;
        if (mSuccessView != null)
            mSuccessView = null;
        if (mSurrenderView != null)
            mSurrenderView = null;
    }
}
