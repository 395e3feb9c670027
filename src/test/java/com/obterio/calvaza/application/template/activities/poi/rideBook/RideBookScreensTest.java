/*
 * Robolectric tests that drive the ride-book screens end to end and check what the managers then
 * report. Each test builds the notes activity with a tour and a node extra. It hands the intent
 * that activity starts to a real camera activity, then feeds the camera's result back with
 * receiveResult. The @Before step clears a static singleton so every test starts from an empty
 * store. Tests on the POI detail first run the splash and set the current tour from a stub XML
 * file, so their keys read "wzobj:scenario_1" rather than "tour:1". Camera and sensor hardware are
 * registered through shadows before the activities that use them are built.
 */
package com.obterio.calvaza.application.template.activities.poi.rideBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.activities.RideBookCameraActivity;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.calvaza.ridebook.managers.ScoreManager;
import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;
import com.calvaza.ridebook.sync.RideBookSyncService;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.activities.misc.ParametersActivity;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.fragments.dialog.FirstRideBookEntryDialogFragment;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Tour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** The ride-book screens: notes with a photo, favourites, the login drawer. */
@RunWith(RobolectricTestRunner.class)
public class RideBookScreensTest {

    /**
     * Nulls the static mSingleton by reflection so the next RideBookManager call builds a fresh
     * instance against this test's database, and resets the login criteria so counts from an
     * earlier test do not carry over.
     */
    @Before
    public void forgetDatabase() throws Exception {
        // RideBookManager keeps its SQLiteManager in a static field, which outlives a test's database.
        Field singleton = RideBookManager.class.getDeclaredField("mSingleton");
        // getDeclaredField finds the field whatever its access, and setAccessible lets reflection
        // write it.
        singleton.setAccessible(true);
        // For a static field the first argument, the target object, is ignored; the second null is
        // the new value.
        singleton.set(null, null);
        RideBookManager.resetLoginCriteria();
    }

    /**
     * Every note query in these tests uses the same pair as the extras here, "tour:1" and
     * "t1-stop-1"; setup() takes the activity through create, start and resume.
     */
    private static RideBookNotesActivity openNotes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideBookNotesActivity.class)
                .putExtra("intent_tour", "tour:1").putExtra("intent_node", "t1-stop-1");
        return Robolectric.buildActivity(RideBookNotesActivity.class, intent).setup().get();
    }

    /**
     * Types the text into the note field, then calls the click handler directly with a null view,
     * as the other direct handler calls in these tests do.
     */
    private static void addNote(RideBookNotesActivity notes, String text) {
        ((TextView) notes.findViewById(R.id.note_text)).setText(text);
        notes.onAddNoteClick(null);
    }

    @Test
    public void aNoteWithAPhotoIsStoredListedThenDeleted() {
        RideBookNotesActivity notes = openNotes();
        notes.onAddPhotoClick(null);
        // Takes the intent the notes screen started for a result; building the camera from that
        // same intent gives it the notes screen's extras.
        ShadowActivity.IntentForResult request = shadowOf(notes).getNextStartedActivityForResult();
        RideBookCameraActivity camera = Robolectric.buildActivity(RideBookCameraActivity.class, request.intent).setup().get();
        camera.onTakePictureClick(camera.findViewById(com.calvaza.ridebook.R.id.photo_capture_button));
        assertTrue(camera.isFinishing());
        // Delivers the camera's result code and intent to the notes screen under the original
        // request, as the framework would on return.
        shadowOf(notes).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The photo is shown as a pending attachment; only addNote stores it together with the
        // text.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.media_preview).getVisibility());
        addNote(notes, "The old bridge");

        List<NoteEntry.Row> stored = NoteManager.getNotesNotDeleted(notes, "tour:1", "t1-stop-1");
        assertEquals(1, stored.size());
        assertEquals("The old bridge", stored.get(0).getContent());
        assertEquals(NoteEntry.MEDIA_TYPE_PHOTO, stored.get(0).getMediaType());
        // getMediaUrl resolves against the context to a path, and the photo must exist there as a
        // regular file.
        assertTrue(new File(stored.get(0).getMediaUrl(notes)).isFile());
        ListView list = (ListView) notes.findViewById(R.id.notes_listview);
        // Lays out the adapter's rows so getChildAt(0) returns a real row view to click.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getChildAt(0);
        row.findViewById(R.id.media_preview).performClick();
        Intent preview = shadowOf(notes).getNextStartedActivity();
        assertEquals("file://" + stored.get(0).getMediaUrl(notes), preview.getStringArrayListExtra("intent_resources").get(0));
        assertNotNull(preview.getStringArrayListExtra("intent_descriptions"));

        row.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper before the adapter count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // getNotesNotDeleted leaves out deleted notes, so the list for this stop is now empty.
        assertTrue(NoteManager.getNotesNotDeleted(notes, "tour:1", "t1-stop-1").isEmpty());
    }

    /** The device: a back camera with a high-quality recording profile. */
    private static void addBackCameraThatRecords() {
        // Registers camera 0 as back-facing, the camera the video path needs.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A high-quality profile for camera 0: MPEG-4 with H.264 at 640x480 and 30 frames per
        // second, and AAC audio.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    @Test
    public void aNoteWithAVideoIsStoredAndListed() throws Exception {
        addBackCameraThatRecords();
        RideBookNotesActivity notes = openNotes();
        notes.onAddVideoClick(null);
        ShadowActivity.IntentForResult request = shadowOf(notes).getNextStartedActivityForResult();
        RideBookCameraActivity camera = Robolectric.buildActivity(RideBookCameraActivity.class, request.intent).setup().get();
        View record = camera.findViewById(com.calvaza.ridebook.R.id.video_capture_button);
        // The first click starts recording and the second stops it, which finishes the camera
        // activity with its result.
        camera.onRecordVideoClick(record);
        camera.onRecordVideoClick(record);
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        // The recorder of the host writes the frames; the shadow records none.
        Files.write(new File(result.getData().getPath()).toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(notes).receiveResult(request.intent, shadowOf(camera).getResultCode(), result);
        addNote(notes, "The river");

        List<NoteEntry.Row> stored = NoteManager.getNotesNotDeleted(notes, "tour:1", "t1-stop-1");
        assertEquals(NoteEntry.MEDIA_TYPE_VIDEO, stored.get(0).getMediaType());
        assertTrue(new File(stored.get(0).getMediaUrl(notes)).isFile());
        ListView list = (ListView) notes.findViewById(R.id.notes_listview);
        // No populateItems here: the adapter's count is read directly, without laying out rows.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenWithTheDeviceLyingFlatIsSavedUnrotated() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the camera activity is built, so it is present when
        // the camera asks the SensorManager for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RideBookNotesActivity notes = openNotes();
        notes.onAddPhotoClick(null);
        RideBookCameraActivity camera = Robolectric.buildActivity(RideBookCameraActivity.class, shadowOf(notes).getNextStartedActivityForResult().intent).setup().get();
        // Held in landscape, then laid on its back.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        camera.onTakePictureClick(camera.findViewById(com.calvaza.ridebook.R.id.photo_capture_button));
        // An unrotated photo is written as the camera delivered it, and the shadow camera delivers no bytes.
        assertEquals(0, new File(shadowOf(camera).getResultIntent().getData().getPath()).length());
    }

    @Test
    public void aRecordingCutByAPauseStartsAgainAfterTheResume() {
        addBackCameraThatRecords();
        RideBookNotesActivity notes = openNotes();
        notes.onAddVideoClick(null);
        ActivityController<RideBookCameraActivity> controller = Robolectric.buildActivity(RideBookCameraActivity.class, shadowOf(notes).getNextStartedActivityForResult().intent).setup();
        RideBookCameraActivity camera = controller.get();
        View record = camera.findViewById(com.calvaza.ridebook.R.id.video_capture_button);
        camera.onRecordVideoClick(record);
        // Pausing and resuming the camera activity cuts the running recording.
        controller.pause().resume();
        // After the resume this click starts a new recording instead of stopping one, so the
        // activity does not finish.
        camera.onRecordVideoClick(record);
        assertFalse(camera.isFinishing());
        // The preview frame holds exactly one child after the resume, not a second preview beside
        // the first.
        assertEquals(1, ((FrameLayout) camera.findViewById(com.calvaza.ridebook.R.id.camera_preview)).getChildCount());
        // The third click stops the new recording and finishes with RESULT_OK.
        camera.onRecordVideoClick(record);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void theLoginDrawerValidateGivesTheUserAnEmailAndStartsTheSync() {
        RideBookNotesActivity notes = openNotes();
        // EachXFavoriteOrNoteCriteria(5): the fifth note asks for the login
        for (int i = 1; i <= 5; i++)
            addNote(notes, "note " + i);
        // Gives 100 ms of posted UI work time to run before the drawer's yes button is clicked.
        AppDriver.settle(100);
        // "Yes" opens the email form; validate stores the address on the current user.
        notes.findViewById(com.calvaza.ridebook.R.id.ridebook_message_yes).performClick();
        ((EditText) notes.findViewById(com.calvaza.ridebook.R.id.ridebook_email)).setText("rider@example.org");
        notes.findViewById(com.calvaza.ridebook.R.id.ridebook_message_validate).performClick();

        assertEquals("rider@example.org", UserManager.getCurrentUser(notes).getEmail());
        // The sync service is started through the application context, so it is read from the
        // application's shadow.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RideBookSyncService.class.getName(), sync.getComponent().getClassName());
        assertTrue(AppDriver.texts(notes).contains(notes.getString(R.string.login_ridebook_success)));
    }

    /** The detail of the first stop of the first tour, opened after the splash as the app opens it. */
    private static ActivityController<PoiDetailActivity> openDetail() throws Exception {
        // Runs the splash and lets 3000 ms of its posted work run before the tour is set.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        // The stub path is relative to the directory the tests run in.
        Tour tour = (Tour) ModuleDataBinding.deserializeFile(new File("stubs/server/content/tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml"), Tour.class);
        // Makes the stub tour current, so the detail activity built next resolves "t1-stop-1" in
        // it.
        WZData.with(splash).setCurrentTour(tour);
        Intent intent = new Intent(splash, PoiDetailActivity.class).putExtra("intent_node", "t1-stop-1");
        return Robolectric.buildActivity(PoiDetailActivity.class, intent).setup();
    }

    @Test
    public void theDetailBadgeCountsTheNotesLeftOnThePoi() throws Exception {
        ActivityController<PoiDetailActivity> controller = openDetail();
        PoiDetailActivity detail = controller.get();
        // With no notes on the stop, the badge starts hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.poi_action_notes_bubble).getVisibility());

        detail.findViewById(R.id.poi_action_notes).performClick();
        // AppDriver.next builds the activity the detail screen started, here the notes screen.
        RideBookNotesActivity notes = (RideBookNotesActivity) AppDriver.next(detail);
        addNote(notes, "first");
        addNote(notes, "second");
        // Three notes added and one deleted leave two, the number the badge must show: 3 - 1 = 2.
        NoteManager.deleteNote(notes, NoteManager.getNotesNotDeleted(notes, "wzobj:scenario_1", "t1-stop-1").get(0));
        addNote(notes, "third");
        // Pausing and resuming the detail screen makes it redraw the badge after the notes were
        // changed.
        controller.pause().resume();

        TextView badge = (TextView) detail.findViewById(R.id.poi_action_notes_bubble);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void resettingTheRideForgetsTheReadStatesAndScoresOfTheUser() throws Exception {
        PoiDetailActivity detail = openDetail().get();
        // Opening the detail has already marked this stop as read.
        assertTrue(ReadStateManager.isRead(detail, "wzobj:scenario_1", "t1-stop-1"));
        // Adds 10 points on a second stop; the total with null filters then counts every score,
        // here 10.
        ScoreManager.addScoreIfNotExists(detail, null, "wzobj:scenario_1", "t1-stop-2", 10);
        assertEquals(10, ScoreManager.getTotalScore(detail, null, null));

        // The reset runs on a separately built parameters screen, yet both the read state and the
        // score are gone afterwards.
        Robolectric.buildActivity(ParametersActivity.class).setup().get().onResetRide(null);

        assertFalse(ReadStateManager.isRead(detail, "wzobj:scenario_1", "t1-stop-1"));
        assertEquals(0, ScoreManager.getTotalScore(detail, null, null));
    }

    @Test
    public void aFavouriteTogglesAndTheFirstFromTheFooterShowsTheDialog() throws Exception {
        PoiDetailActivity detail = openDetail().get();

        View favorite = detail.findViewById(R.id.poi_action_favorite);
        // Each click toggles the favourite state, so two clicks leave the stop as it began.
        detail.onFavoriteClick(favorite);
        assertTrue(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));
        detail.onFavoriteClick(favorite);
        assertFalse(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));

        // The footer button is found by its "RideBook" tag anywhere in the window.
        View rideBook = detail.getWindow().getDecorView().findViewWithTag("RideBook");
        assertTrue(rideBook.isShown());
        rideBook.performClick();
        assertTrue(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));
        // The dialog fragment's transaction runs on the main looper, so the looper is drained
        // before the fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first-entry dialog is looked up under its class's simple name as the tag.
        assertNotNull(((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(FirstRideBookEntryDialogFragment.class.getSimpleName()));
    }
}
