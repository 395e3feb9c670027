/*
 * Checks the image matching on real pixels: GraphicsMode NATIVE makes Robolectric decode, scale
 * and draw bitmaps natively. picture() prepares reference photos the way the matching expects, and
 * distance() runs one reference against one query and frees the handles. The tests assert where
 * each distance falls against the threshold 5, and the exact output of equalize on a tiny image.
 */
package rendaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The natives' distance and the equalization that the image matching rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchKeypointsTest {

    /**
     * Passed unchanged to every MatchKeypoints built here, for reference and query alike.
     */
    private static final int TOLERANCE = 1500;

    /** A sample reference picture at the matching size (240 x 320), equalized as the module does. */
    static Bitmap picture(String name, int shiftX) {
        // The path is relative, so the tests must run with the project root as working directory.
        Bitmap decoded = BitmapFactory.decodeFile("stubs/server/content/object/asset/" + name);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, 240, 320, true);
        Bitmap shifted = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shifted);
        canvas.drawColor(Color.BLACK);
        // shiftX moves the picture right on the black background: a 20 px shift leaves a black
        // strip on the left and cuts 20 px off the right.
        canvas.drawBitmap(scaled, shiftX, 0, null);
        Bitmap equalized = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        BitmapHelpers.equalize(shifted, equalized);
        return equalized;
    }

    private static float distance(Bitmap ref, Bitmap query) {
        MatchKeypoints refKeypoints = new MatchKeypoints(ref, TOLERANCE);
        MatchResult result = new MatchResult(refKeypoints);
        // The query keypoints get no dispose call of their own; as the blank test notes, the
        // result frees them.
        float d = result.matchKeypoints(new MatchKeypoints(query, TOLERANCE));
        result.dispose();
        refKeypoints.dispose();
        return d;
    }

    @Test
    public void theSamePictureIsWithinTheThresholdAShiftedOrAnotherOneIsNot() {
        Bitmap fountain = picture("t9-ref-fountain.png", 0);

        float same = distance(fountain, picture("t9-ref-fountain.png", 0));
        float shifted = distance(fountain, picture("t9-ref-fountain.png", 20));
        float other = distance(fountain, picture("t9-ref-clock.png", 0));

        // A distance is taken as a match only strictly between 0 and 5; the same picture must
        // match, while the one shifted by 20 px must not.
        assertTrue("same " + same, same > 0 && same < 5);
        assertTrue("shifted " + shifted, shifted >= 5);
        // The other picture may give a large distance or a non-positive one, meaning no distance;
        // either way it must not match.
        assertTrue("other " + other, !(other > 0 && other < 5));
    }

    @Test
    public void aBlankPictureHasNoKeypointsAndGivesNoDistance() {
        // A new ARGB_8888 bitmap is all transparent black, so there is no detail to find keypoints
        // on.
        MatchKeypoints blank = new MatchKeypoints(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), TOLERANCE);
        assertEquals(0, blank.getKeypointsCount());

        MatchKeypoints fountain = new MatchKeypoints(picture("t9-ref-fountain.png", 0), TOLERANCE);
        MatchResult result = new MatchResult(fountain);
        assertTrue(result.matchKeypoints(blank) <= 0);
        // The result frees the query keypoints, which the module disposes once more (handle 0).
        result.dispose();
        blank.dispose();
        fountain.dispose();
    }

    @Test
    public void equalizeSpreadsTheGreyLevelsOverTheWholeRange() {
        Bitmap dim = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        // Four greys at 0x10, 0x14, 0x18 and 0x1c, in equal steps of 4 within a narrow dim band.
        dim.setPixels(new int[]{0xff101010, 0xff141414, 0xff181818, 0xff1c1c1c}, 0, 4, 0, 0, 4, 1);
        Bitmap equalized = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);

        BitmapHelpers.equalize(dim, equalized);

        int[] pixels = new int[4];
        equalized.getPixels(pixels, 0, 4, 0, 0, 4, 1);
        // Equalization maps the four distinct levels to equal steps over 0 to 255: 255 / 3 = 85
        // gives 0x00, 0x55, 0xaa and 0xff, with alpha kept opaque.
        assertEquals(0xff000000, pixels[0]);
        assertEquals(0xff555555, pixels[1]);
        assertEquals(0xffaaaaaa, pixels[2]);
        assertEquals(0xffffffff, pixels[3]);
    }
}
