/*
 * Loads the rendaTix native library and provides static helpers, including a JNI smoke test that
 * runs the keypoint and match wrappers on a blank 64x64 bitmap.
 */
package rendaTix;

import android.graphics.Bitmap;

public class RendaTix {

    static {
        System.loadLibrary("rendaTix");
    }

    public static int findBackCameraID() {
        // Returns 0 without querying the device's cameras.
        return 0;
    }

    public static void testJNI()
    {

        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        MatchKeypoints test = new MatchKeypoints(bitmap, 2000);
        test.dispose();
        // The same bitmap serves as image and mask, so the dimension checks hold.
        MatchKeypoints test1 = new MatchKeypoints(bitmap, bitmap, 1000);
        test1.getDescriptorsCount();
        test1.getImageHeight();
        test1.getImageWidth();
        test1.getKeypointsCount();

        // test match result
        MatchResult testr = new MatchResult(test1);

        testr.matchKeypoints(test1);
        testr.dispose();

        test1.dispose();
    }
}
