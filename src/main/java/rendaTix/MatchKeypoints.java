/*
 * Wraps a native keypoint set computed from a bitmap, optionally limited by a same-sized mask,
 * with minHessian passed to the native side. The native handle in jni_ptr is valid from
 * construction until dispose, which frees it and sets the field to 0. Each query passes that
 * handle to a rendaTix native method.
 */
package rendaTix;

import android.graphics.Bitmap;
import android.graphics.Point;

public class MatchKeypoints implements Disposable {
    private long jni_ptr = 0;

    static {
        System.loadLibrary("rendaTix");
    }

    private native long init(Bitmap image, int minHessian);
    private native long initMasked(Bitmap image, Bitmap mask, int minHessian);


    private native void dispose(long ptr);
    private native int[] keypointCoords(long ptr, int keypointIdx);
    private native int numKeypoints(long ptr);
    private native int numDescriptors(long ptr);

    private native int imageWidth(long ptr);
    private native int imageHeight(long ptr);

    public MatchKeypoints(Bitmap refimage, int minHessian)
    {
        jni_ptr = init(refimage, minHessian);
    }

    public MatchKeypoints(Bitmap refimage,
                          Bitmap mask,
                          int minHessian)
    {
        // A null mask falls back to the unmasked native constructor.
        if (mask == null) {
            jni_ptr = init(refimage, minHessian);
        } else{
            // These checks run only when Java assertions are enabled.
            assert(refimage.getWidth() == mask.getWidth());
            assert(refimage.getHeight() == mask.getHeight());
            jni_ptr = initMasked(refimage, mask, minHessian);
        }

    }

    public void dispose()
    {
        dispose(jni_ptr);
        jni_ptr = 0;
    }


    /**
     * Exposes the raw handle so other native wrappers, such as MatchResult, can use it.
     */
    public long jni() {
        return jni_ptr;
    }

    public static MatchKeypoints filterKeypoints(MatchKeypoints Ref, int[] remainingKeypoints)
    {
        return null;
    }

    public Point keypointCoordinateAtIndex(int keypointIdx)
    {
        // The native array holds x at index 0 and y at index 1.
        int[] dim = keypointCoords(jni_ptr, keypointIdx);
        Point Pt = new Point(dim[0], dim[1]);
        return Pt;
    }

    public int getKeypointsCount()
    {
        return numKeypoints(jni_ptr);
    }

    public int getDescriptorsCount()
    {
        return numDescriptors(jni_ptr);
    }


    public int getImageWidth() {
        return imageWidth(jni_ptr);
    }

    public int getImageHeight() {
        return imageHeight(jni_ptr);
    }
}
