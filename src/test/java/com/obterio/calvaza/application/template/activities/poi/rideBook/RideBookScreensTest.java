package com.obterio.calvaza.application.template.activities.poi.rideBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.activities.RideBookCameraActivity;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;
import com.calvaza.ridebook.sync.RideBookSyncService;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The ride-book screens: notes with a photo, favourites, the login drawer. */
@RunWith(RobolectricTestRunner.class)
public class RideBookScreensTest {

    @Before
    public void forgetDatabase() throws Exception {
        // RideBookManager keeps its SQLiteManager in a static field, which outlives a test's database.
        Field singleton = RideBookManager.class.getDeclaredField("mSingleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        RideBookManager.resetLoginCriteria();
    }

    private static RideBookNotesActivity openNotes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideBookNotesActivity.class)
                .putExtra("intent_tour", "tour:1").putExtra("intent_node", "t1-stop-1");
        return Robolectric.buildActivity(RideBookNotesActivity.class, intent).setup().get();
    }

    private static void addNote(RideBookNotesActivity notes, String text) {
        ((TextView) notes.findViewById(R.id.note_text)).setText(text);
        notes.onAddNoteClick(null);
    }

    @Test
    public void aNoteWithAPhotoIsStoredListedThenDeleted() {
        RideBookNotesActivity notes = openNotes();
        notes.onAddPhotoClick(null);
        ShadowActivity.IntentForResult request = shadowOf(notes).getNextStartedActivityForResult();
        RideBookCameraActivity camera = Robolectric.buildActivity(RideBookCameraActivity.class, request.intent).setup().get();
        camera.onTakePictureClick(camera.findViewById(com.calvaza.ridebook.R.id.photo_capture_button));
        assertTrue(camera.isFinishing());
        shadowOf(notes).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.media_preview).getVisibility());
        addNote(notes, "The old bridge");

        List<NoteEntry.Row> stored = NoteManager.getNotesNotDeleted(notes, "tour:1", "t1-stop-1");
        assertEquals(1, stored.size());
        assertEquals("The old bridge", stored.get(0).getContent());
        assertEquals(NoteEntry.MEDIA_TYPE_PHOTO, stored.get(0).getMediaType());
        assertTrue(new File(stored.get(0).getMediaUrl(notes)).isFile());
        ListView list = (ListView) notes.findViewById(R.id.notes_listview);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getChildAt(0);
        row.findViewById(R.id.media_preview).performClick();
        Intent preview = shadowOf(notes).getNextStartedActivity();
        assertEquals("file://" + stored.get(0).getMediaUrl(notes), preview.getStringArrayListExtra("intent_resources").get(0));
        assertNotNull(preview.getStringArrayListExtra("intent_descriptions"));

        row.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(NoteManager.getNotesNotDeleted(notes, "tour:1", "t1-stop-1").isEmpty());
    }

    @Test
    public void theLoginDrawerValidateGivesTheUserAnEmailAndStartsTheSync() {
        RideBookNotesActivity notes = openNotes();
        // EachXFavoriteOrNoteCriteria(5): the fifth note asks for the login
        for (int i = 1; i <= 5; i++)
            addNote(notes, "note " + i);
        AppDriver.settle(100);
        notes.findViewById(com.calvaza.ridebook.R.id.ridebook_message_yes).performClick();
        ((EditText) notes.findViewById(com.calvaza.ridebook.R.id.ridebook_email)).setText("rider@example.org");
        notes.findViewById(com.calvaza.ridebook.R.id.ridebook_message_validate).performClick();

        assertEquals("rider@example.org", UserManager.getCurrentUser(notes).getEmail());
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RideBookSyncService.class.getName(), sync.getComponent().getClassName());
        assertTrue(AppDriver.texts(notes).contains(notes.getString(R.string.login_ridebook_success)));
    }

    @Test
    public void aFavouriteTogglesAndTheFirstFromTheFooterShowsTheDialog() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        Tour tour = (Tour) ModuleDataBinding.deserializeFile(new File("stubs/server/content/tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml"), Tour.class);
        WZData.with(splash).setCurrentTour(tour);
        Intent intent = new Intent(splash, PoiDetailActivity.class).putExtra("intent_node", "t1-stop-1");
        PoiDetailActivity detail = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();

        View favorite = detail.findViewById(R.id.poi_action_favorite);
        detail.onFavoriteClick(favorite);
        assertTrue(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));
        detail.onFavoriteClick(favorite);
        assertFalse(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));

        detail.onFooterIconRideBookClick(null);
        assertTrue(FavoriteManager.isFavorite(detail, "wzobj:scenario_1", "t1-stop-1"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(FirstRideBookEntryDialogFragment.class.getSimpleName()));
    }
}
