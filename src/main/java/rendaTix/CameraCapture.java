/*
 * Converts NV21 camera preview frames to ARGB bitmaps with a RenderScript YUV-to-RGB intrinsic and
 * passes each frame to a PreviewCallback. start installs this object as the camera's preview
 * callback, recreating RenderScript if stop destroyed it. stop detaches it and frees the
 * RenderScript objects. Buffers are reallocated only when the preview size changes.
 */
package rendaTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;

public class CameraCapture implements Camera.PreviewCallback {

    private PreviewCallback mCallback;
    private RenderScript mRS;
    private ScriptIntrinsicYuvToRGB mIntrinsic;
    private Allocation mIntrinsicInput = null;
    private Allocation mIntrinsicOutput = null;
    private Camera.Size mSize;
    private Camera mCamera;
    private Bitmap mBitmap;
    private Context mContext;

    public CameraCapture(Context context, Camera camera) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new java.lang.AssertionError("Android version not compatible, needs API level " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        }

        mCamera = camera;
        // Kept so that start can recreate RenderScript after stop without holding an Activity
        // context.
        mContext = context.getApplicationContext();
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB intrinsic = ScriptIntrinsicYuvToRGB.create(rs,
                Element.U8_4(rs));
        mRS = rs;
        mIntrinsic = intrinsic;
    }

    /**
     * Must be called for frames to be processed; after a stop, mSize is null, so the next frame
     * reallocates all buffers.
     */
    public void start(PreviewCallback callback) {
        if (mRS == null) {
            mRS = RenderScript.create(mContext);
            mIntrinsic = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));
        }
        mCallback = callback;
        mCamera.setPreviewCallback(this);
    }

    public void stop() {
        // Stops frame delivery and releases the RenderScript resources; mCallback stays set.
        mCamera.setPreviewCallback(null);
        if (mRS != null) {
            mRS.destroy();
            mRS = null;
            mIntrinsic = null;
            mIntrinsicInput = null;
            mIntrinsicOutput = null;
            mSize = null;
        }
    }

    public interface PreviewCallback {
        void onPreviewFrame(Bitmap bmp);
    }

    /**
     * Reallocates only when the size differs from the last one. NV21 uses 12 bits per pixel, so
     * 640x480 needs 640*480*12/8 = 460800 input bytes. The output allocation is backed by mBitmap
     * at the same width and height.
     */
    private void resize(Camera.Size size) {
        if (mSize == null || size.width != mSize.width || size.height != mSize.height) {
            mSize = size;

            int yuvBitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
            int expectedBytes = (size.width * size.height * yuvBitsPerPixel) / 8;

            if (mIntrinsicInput != null) {
                mIntrinsicInput.destroy();
            }
            if (mIntrinsicOutput != null) {
                mIntrinsicOutput.destroy();
            }
            mIntrinsicInput = Allocation.createSized(mRS, Element.U8(mRS), expectedBytes);

            mBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            mIntrinsicOutput = Allocation.createFromBitmap(mRS, mBitmap);

            mIntrinsic.setInput(mIntrinsicInput);
        }
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving before start or after stop are dropped.
        if (mCallback != null && mRS != null) {

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            resize(size);

            if (mIntrinsicInput != null) {
                int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
                // Frames whose length does not match the preview size are skipped, so copyFrom
                // always receives exactly the allocation size.
                if (data.length == size.width * size.height * bitsPerPixel / 8) {
                    mIntrinsicInput.copyFrom(data);
                    mIntrinsic.forEach(mIntrinsicOutput);
                    mIntrinsicOutput.copyTo(mBitmap);

                    // rotate the frame by 90 degrees before handing it over
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // The result has swapped dimensions, for example 640x480 becomes 480x640.
                    Bitmap rotate = Bitmap.createBitmap(mBitmap, 0, 0, size.width, size.height, matrix, true);
                    mCallback.onPreviewFrame(rotate);
                    // The rotated bitmap is recycled as soon as the callback returns, so a
                    // callback that keeps the image must copy it first.
                    rotate.recycle();
                }
            }
        }
    }

}
