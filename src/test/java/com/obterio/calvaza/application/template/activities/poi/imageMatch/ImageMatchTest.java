/*
 * Walks the image-match tour of scenario 9 through its stop intro and the room of a hidden
 * picture. It continues through the camera screen fed with built preview frames, the success
 * details, and the failure screen with retry and give up. The @Before hook installs the tour and
 * registers one back camera, mounted at 90 degrees, with Robolectric. camera builds the camera
 * screen and fires surfaceChanged so its preview starts. frameOf turns a sample picture into an
 * NV21 frame as that camera would deliver it, and show pushes the frame through the screen's
 * preview callback. Native graphics mode makes BitmapFactory and Bitmap work on real pixels.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;

import com.calvaza.ridebook.managers.ReadStateManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import rendaTix.CameraPreview;

/** The image-match tour of the sample content: intro, room, camera, success, failure, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class ImageMatchTest {

    /**
     * A path relative to the directory the tests run in; the sample pictures are read from its
     * object/asset folder.
     */
    static final File CONTENT = new File("stubs/server/content");

    /** The image-match tour downloaded and opened, and the device's back camera. */
    @Before
    public void openTheImageMatchTour() throws Exception {
        AppDriver.installTour("wzobj:scenario_9");

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 faces back with its sensor at 90 degrees, so frames arrive turned relative
        // to the upright picture, which frameOf reproduces.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The intro of the tour's stop, as the POI list opens it, then the room of the fountain. */
    private static Activity room() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMatchPOIIntroActivity.class);
        intent.putExtra("intent_node", "t9-stop-1");
        Activity intro = Robolectric.buildActivity(ImageMatchPOIIntroActivity.class, intent).setup().get();
        assertTrue(AppDriver.texts(intro).contains("The clock"));
        assertTrue(AppDriver.texts(intro).contains("To find"));
        AppDriver.clickText(intro, "The fountain");
        // The room is the screen that tapping the fountain link started.
        return AppDriver.next(intro);
    }

    /** The camera screen once its surface is ready and the preview runs, as on a device. */
    private static Activity camera(Intent intent) {
        Activity camera = Robolectric.buildActivity(ImageMatchPOICameraActivity.class, intent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.image_match_poi_camera_ref_surfaceview);
        // Fires surfaceChanged with format 0 and a 480 x 800 size, the event after which the
        // screen's preview runs.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
        return camera;
    }

    /** A 320 x 240 NV21 preview frame of the sample picture held upright before the back camera. */
    private static byte[] frameOf(String picture) {
        // The picture is scaled with filtering to 240 x 320, portrait as when held upright.
        Bitmap upright = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(new File(CONTENT, "object/asset/" + picture).getPath()), 240, 320, true);
        Matrix sensor = new Matrix();
        // Rotating by -90 turns the 240 x 320 portrait bitmap into a 320 x 240 landscape frame,
        // matching the back sensor mounted at 90 degrees.
        sensor.postRotate(-90);
        Bitmap frame = Bitmap.createBitmap(upright, 0, 0, 240, 320, sensor, true);
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        // NV21 is a full-size Y plane followed by interleaved V/U bytes at half width and half
        // height. 320 * 240 = 76800 Y bytes plus 38400 chroma bytes gives 115200 in all.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int p = argb[j * w + i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer BT.601 luma in the 16..235 range. A white pixel gives (220 * 255 + 128)
                // >> 8 = 219, then plus 16 = 235.
                nv21[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken only from the top-left pixel of each 2 x 2 block.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // Each chroma row is w bytes, holding w/2 V/U pairs, and i is even here, so
                    // the index lands on a V byte. For example, j=2, i=4 gives 76800 + 320 + 4 =
                    // 77124.
                    int uv = w * h + (j >> 1) * w + i;
                    // V goes first and U into the next byte; that order is what makes the layout
                    // NV21 rather than NV12.
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** Hands the camera's preview callback a frame of the picture, as the device would. */
    private static void show(Activity camera, String picture) {
        // The preview is held in private fields, read by reflection: the activity's
        // mModuleImageMatch, then that object's mPreview. Renaming either field breaks this
        // helper.
        CameraPreview preview = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mModuleImageMatch"), "mPreview");
        // The shadow camera hands the frame to the preview callback the screen registered. The
        // settle then gives the match 1000 ms to finish.
        shadowOf(preview.getCamera()).invokePreviewCallback(frameOf(picture));
        AppDriver.settle(1000);
    }

    private static boolean read() {
        // Read state of the intro's stop, t9-stop-1, in the image-match tour.
        return ReadStateManager.isRead(RuntimeEnvironment.getApplication(), "wzobj:scenario_9", "t9-stop-1");
    }

    @Test
    public void theCameraFindsTheReferencePictureThenShowsTheStop() {
        Activity room = room();
        assertTrue(AppDriver.texts(room).contains("Find the picture"));
        AppDriver.clickText(room, "Help");
        // Help opens a screen with the instructions, and the room stays usable afterwards.
        assertTrue(AppDriver.texts(AppDriver.next(room)).contains("Point the camera at the picture until it matches the reference."));
        AppDriver.clickText(room, "Start");
        Intent intent = shadowOf(room).getNextStartedActivity();
        // Start launches the camera with the stop to be found, t9-stop-2, as
        // intent_poi_discovered.
        assertEquals("t9-stop-2", intent.getStringExtra("intent_poi_discovered"));

        Activity camera = camera(intent);
        // The clock picture is not this room's target, so no success shows and the stop stays
        // unread.
        show(camera, "t9-ref-clock.png");
        assertEquals(View.GONE, camera.findViewById(R.id.image_match_poi_camera_success).getVisibility());
        assertFalse(read());

        // The reference picture stays hidden over the preview until it fades in on the match
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.image_match_poi_camera_ref_imageview_ref).getVisibility());
        // The fountain's own picture matches: success shows and the stop becomes read.
        show(camera, "t9-ref-fountain.png");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.image_match_poi_camera_success).getVisibility());
        assertTrue(read());

        AppDriver.clickText(camera, "Well done!");
        Activity details = AppDriver.next(camera);
        assertTrue(details instanceof ImageMatchPOISuccessDetailsActivity);
        assertTrue(AppDriver.texts(details).contains("A bronze fountain."));
        // the found stop's two pictures, paged by the buttons, which hide at the ends
        View next = details.findViewById(R.id.pager_next_button), previous = details.findViewById(R.id.pager_prev_button);
        // Two pages: after next, the pager is on page 1, the last, so next hides. Previous then
        // returns to page 0 and hides itself.
        next.performClick();
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void helpLeadsToRetryOrToGivingUpWhichRevealsThePictureUnfound() {
        // The intent carries the extras the room would pass, plus the stop id, so the test skips
        // the intro and the room.
        Intent fromRoom = new Intent(RuntimeEnvironment.getApplication(), ImageMatchPOICameraActivity.class);
        fromRoom.putExtra("intent_poi_discovered", "t9-stop-2");
        fromRoom.putExtra("intent_node", "t9-stop-1");
        Activity camera = camera(fromRoom);
        // The help icon opens the failure screen and finishes the camera.
        camera.findViewById(R.id.image_match_poi_camera_help_imageview).performClick();
        Activity fail = AppDriver.next(camera);
        assertTrue(camera.isFinishing());

        AppDriver.clickText(fail, "Retry");
        // Retry starts a new camera. A non-matching frame keeps the surrender view hidden, as on a
        // first try.
        Activity retry = camera(shadowOf(fail).getNextStartedActivity());
        show(retry, "t9-ref-clock.png");
        assertEquals(View.GONE, retry.findViewById(R.id.image_match_poi_camera_surrender).getVisibility());

        // Give up starts a new camera from the same failure screen.
        AppDriver.clickText(fail, "Give up");
        Activity givenUp = camera(shadowOf(fail).getNextStartedActivity());
        show(givenUp, "t9-ref-clock.png");
        // After giving up, any frame shows the surrender view, while success and help stay hidden
        // and the stop stays unread.
        assertEquals(View.VISIBLE, givenUp.findViewById(R.id.image_match_poi_camera_surrender).getVisibility());
        assertEquals(View.GONE, givenUp.findViewById(R.id.image_match_poi_camera_success).getVisibility());
        assertEquals(View.GONE, givenUp.findViewById(R.id.image_match_poi_camera_help_imageview).getVisibility());
        assertFalse(read());
    }
}
