/*
 * Each test starts from a cleared database and a freshly started local server, fills the local
 * ride book through the managers, then runs syncPass, which reaches the service's private
 * syncToServer by reflection for every stored user. The assertions then inspect what the server
 * recorded: users, mails, books, rows, uploaded files and the request log.
 */
package com.calvaza.ridebook.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.calvaza.ridebook.managers.ScoreManager;
import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.UserEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import localserver.LocalServer;
import localserver.RideBookApi;

/** RideBookSyncService's passes against the local ride-book server. */
@RunWith(RobolectricTestRunner.class)
public class RideBookSyncTest {

    /**
     * Started before each test and stopped after it, so recorded requests and users never carry
     * over between tests.
     */
    private LocalServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** RideBookManager keeps its SQLiteManager in a static field, which outlives a test's database. */
    static void forgetDatabase() throws Exception {
        Field singleton = RideBookManager.class.getDeclaredField("mSingleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Clears the login criteria too, so criteria installed by another test cannot run during
        // these passes.
        RideBookManager.resetLoginCriteria();
    }

    @Before
    public void setUp() throws Exception {
        forgetDatabase();
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One pass of the service's loop: syncToServer for every user. */
    private void syncPass() throws Exception {
        // The service is only created, not started, so its own loop does not run; the test drives
        // the passes itself.
        RideBookSyncService service = Robolectric.buildService(RideBookSyncService.class).create().get();
        Method sync = RideBookSyncService.class.getDeclaredMethod("syncToServer", UserEntry.Row.class);
        sync.setAccessible(true);
        for (UserEntry.Row user : UserManager.getUsers(service))
            sync.invoke(service, user);
    }

    @Test
    public void aPassCreatesTheUserAndRideBookMailsTheLinkAndPushesTheRowsOnce() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        // The last byte is above 127, so the byte-for-byte check below also covers values that are
        // negative as Java bytes.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, (byte) 0xff});
        FavoriteManager.setFavorite(context, true, "tour:1", "stop:1");
        FavoriteManager.setFavorite(context, true, "tour:1", "stop:2");
        // Stop 2 is favourited and then removed, so only stop 1 is expected among the server's
        // favourites.
        FavoriteManager.setFavorite(context, false, "tour:1", "stop:2");
        ReadStateManager.markAsRead(context, "tour:1", "stop:3");
        ScoreManager.addScoreIfNotExists(context, null, "tour:1", "stop:4", 10);
        NoteManager.addNoteFor(context, "tour:1", "stop:5", "with a photo", photo.getPath(), 1);
        NoteManager.addNoteFor(context, "tour:1", "stop:5", "text only", null, 0);
        // The note deleted straight after being added must not reach the server, which leaves two
        // notes.
        NoteManager.deleteNote(context, NoteManager.addNoteFor(context, "tour:1", "stop:5", "gone", null, 0));
        // The email is set before the pass, so that one pass creates the server user with it and
        // sends the link mail.
        UserManager.setCurrentUserEmail(context, "rider@example.org");

        syncPass();

        assertEquals(1, server.rideBook.users.size());
        RideBookApi.User user = server.rideBook.users.values().iterator().next();
        assertEquals("rider@example.org", user.email);
        assertEquals(1, user.mails.size());
        assertEquals("rider@example.org", user.mails.get(0).get("to"));
        assertEquals("https://localhost:8765/tmptoken/" + user.token, user.mails.get(0).get("body"));
        assertEquals(1, user.books.size());
        RideBookApi.Book book = user.books.values().iterator().next();
        assertEquals("[stop:1]", book.favorites.keySet().toString());
        assertEquals("[stop:3]", book.readStates.keySet().toString());
        assertEquals(1, book.scores.size());
        assertEquals("stop:4", book.scores.get(0).get("poi_id").getAsString());
        assertEquals(10, book.scores.get(0).get("qOperation").getAsInt());
        assertEquals(2, book.notes.size());
        String photoNote = null;
        // The server keys notes by their server id; the photo note's key is found by its content.
        for (Map.Entry<String, com.google.gson.JsonObject> note : book.notes.entrySet())
            if (note.getValue().get("content").getAsString().equals("with a photo"))
                photoNote = note.getKey();
        assertEquals("tour:1", book.notes.get(photoNote).get("scenario_id").getAsString());
        assertEquals(1, book.files.size());
        // Files are keyed by the owning note's server id and hold a mime type and the raw bytes.
        assertEquals("image/*", book.files.get(photoNote).getKey());
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xff}, book.files.get(photoNote).getValue());
        UserEntry.Row local = UserManager.getCurrentUser(context);
        assertEquals(user.id, local.getServerId());
        // The stored server id and the mail-sent flag are what let the next pass skip creating the
        // user and mailing again.
        assertTrue(local.hasMailBeenSent());

        int requests = server.rideBook.requests.size();
        syncPass();
        // The second pass must send no request at all; on failure the message lists the extra
        // requests.
        assertEquals(server.rideBook.requests.subList(requests, server.rideBook.requests.size()).toString(),
                requests, server.rideBook.requests.size());
    }

    @Test
    public void aNoteWhoseUploadFailsDoesNotKeepTheNextNoteFromUploadingItsPhoto() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The first note's stored photo is gone, so its upload fails.
        new File(NoteManager.addNoteFor(context, "tour:1", "stop:1", "lost photo", photo.getPath(), 1).getMediaUrl(context)).delete();
        NoteManager.addNoteFor(context, "tour:1", "stop:2", "kept photo", photo.getPath(), 1);
        UserManager.setCurrentUserEmail(context, "rider@example.org");

        syncPass();

        RideBookApi.Book book = server.rideBook.users.values().iterator().next().books.values().iterator().next();
        // The kept note's server id must be the only key among the uploaded files.
        String kept = NoteManager.getNotesNotDeleted(context, "tour:1", "stop:2").get(0).getServerId();
        assertEquals("[" + kept + "]", book.files.keySet().toString());
        assertArrayEquals(new byte[]{1, 2, 3}, book.files.get(kept).getValue());
    }
}
