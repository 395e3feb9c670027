/*
 * Each test runs under Robolectric against a fresh database: the before hook clears
 * RideBookManager's static database holder and installs two login criteria with a delegate that
 * only counts how many times it is called.
 */
package com.calvaza.ridebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvaza.ridebook.login.RideBookLoginDelegate;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.login.criterias.impl.EachXFavoriteOrNoteCriteria;
import com.calvaza.ridebook.login.criterias.impl.FirstFavoriteCriteria;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.FavoriteEntry;
import com.calvaza.ridebook.sync.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The rules the ride book rests on: the checksum, the login criteria, the synced flag. */
@RunWith(RobolectricTestRunner.class)
public class RideBookRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test class is created anew for each test, so the count starts at 0 every time.
     */
    private int asked;

    @Before
    public void forgetDatabase() throws Exception {
        // RideBookManager keeps its SQLiteManager in a static field, which outlives a test's database.
        Field singleton = RideBookManager.class.getDeclaredField("mSingleton");
        singleton.setAccessible(true);
        // With the static holder nulled, the next call builds a new SQLiteManager on the database
        // of the current test.
        singleton.set(null, null);
        List<AskLoginCriteria> criteria = Arrays.asList(FirstFavoriteCriteria.newInstance(), EachXFavoriteOrNoteCriteria.newInstance(5));
        RideBookManager.askLoginCriteria(criteria, new RideBookLoginDelegate() {
            @Override
            public void askRideBookLogin() {
                asked++;
            }
        });
    }

    @Test
    public void theChecksumMixesTheApiHostAndTheToken() {
        // A fixed expected value, so any change to how the checksum is computed fails here.
        assertEquals("934b4f1e", Utils.calvazaChecksum("api.example.org", "UTOK"));
    }

    @Test
    public void theLoginIsAskedOnTheFirstFavouriteAndEveryFifthEntryUntilTheUserHasAnEmail() {
        FavoriteManager.setFavorite(context, true, "tour:1", "stop:1");
        // The first favourite asks for a login once.
        assertEquals(1, asked);
        FavoriteManager.setFavorite(context, true, "tour:1", "stop:2");
        NoteManager.addNoteFor(context, "tour:1", "stop:1", "a", null, 0);
        NoteManager.addNoteFor(context, "tour:1", "stop:1", "b", null, 0);
        assertEquals(1, asked);
        NoteManager.addNoteFor(context, "tour:1", "stop:1", "c", null, 0);
        // The login is asked again on the fifth entry: two favourites and three notes.
        assertEquals(2, asked);

        UserManager.setCurrentUserEmail(context, "rider@example.org");
        for (int i = 0; i < 5; i++)
            NoteManager.addNoteFor(context, "tour:1", "stop:1", "d" + i, null, 0);
        // Once the user has an email, five more entries ask nothing, so the count stays at 2.
        assertEquals(2, asked);
    }

    @Test
    public void aRowReadsAsSyncedOnceMarkedUntilItIsWrittenAgain() {
        FavoriteManager.setFavorite(context, true, "tour:1", "stop:1");
        long user = RideBookManager.getCurrentUserId(context);
        FavoriteEntry.Row row = FavoriteManager.getFavoritesSince(context, user, 0).get(0);
        assertFalse(row.hasBeenSynced());
        FavoriteManager.markAsSynced(context, row.getId());
        // markAsSynced flags the row by its id, so the same query now reads it as synced.
        assertTrue(FavoriteManager.getFavoritesSince(context, user, 0).get(0).hasBeenSynced());
        FavoriteManager.setFavorite(context, false, "tour:1", "stop:1");
        // Removing the favourite writes the same row, still the only one returned, and that write
        // clears its synced flag.
        assertFalse(FavoriteManager.getFavoritesSince(context, user, 0).get(0).hasBeenSynced());
    }
}
