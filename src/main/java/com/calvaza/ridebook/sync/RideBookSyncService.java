/*
 * Runs a background loop that pushes each user's local changes (read states, favorites, scores,
 * notes) to the server through Retrofit calls while the device is online, then sleeps for a
 * minute; while offline it re-checks every ten seconds. onStartCommand queues the loop on a single
 * shared executor thread, and onDestroy sets the volatile destroyed flag and interrupts the
 * recorded thread to stop it. For each user that has an email and changes newer than its last sync
 * time, syncToServer fetches tokens, reloads the user row and runs the four steps in order. It
 * stamps the new sync time only if all four succeeded, and each step marks the rows it sent as
 * synced when its request succeeds.
 */
package com.calvaza.ridebook.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import com.calvaza.ridebook.R;
import com.calvaza.ridebook.injectors.ObservableInjectors;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.calvaza.ridebook.managers.ScoreManager;
import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.FavoriteEntry;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;
import com.calvaza.ridebook.sqlite.entries.RideBookItemEntry;
import com.calvaza.ridebook.sqlite.entries.ScoreEntry;
import com.calvaza.ridebook.sqlite.entries.UserEntry;
import com.calvaza.ridebook.sync.api.ApiService;
import com.calvaza.ridebook.sync.api.model.NewNote;
import com.calvaza.ridebook.sync.api.model.Note;
import com.calvaza.ridebook.sync.api.model.Score;
import com.calvaza.ridebook.sync.api.model.Stop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;

/**
 * Background service which periodically sends local modifications to the server
 */
public class RideBookSyncService extends Service {
    private static final String TAG = RideBookSyncService.class.getSimpleName();

    /**
     * Static and single-threaded, so every instance of the service shares it: each onStartCommand
     * queues another loop, and a queued loop starts only after the running one has left its while
     * loop.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Set when this instance is destroyed, so its loops end.
     */
    private volatile boolean destroyed;

    /**
     * Thread running this instance's loop, interrupted when the instance is destroyed.
     */
    private volatile Thread syncThread;

    /**
     *
     * @return true if the app is connected to the network, false otherwise
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start requests.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request queues a new Runnable; with one executor thread a second request
        // waits for the current loop to exit instead of running in parallel.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Recorded so that onDestroy, on the main thread, can interrupt this thread while
                // it sleeps.
                syncThread = Thread.currentThread();
                // This loop ends when the service is destroyed or on an interruption during a sleep.
                // It waits one minute after a completed pass and polls every ten seconds while
                // offline.
                while (!destroyed) {
                    try {
                        if (isOnline()) {
                            Log.d(TAG, "Start sync");
                            // The user list is read again on each pass, so users added between
                            // passes are picked up.
                            for (UserEntry.Row u : UserManager.getUsers(RideBookSyncService.this)) {
                                syncToServer(u);
                            }
                            Log.d(TAG, "Sync ended");
                            // Reached only after every user has been processed; an interrupt
                            // during either sleep throws InterruptedException and ends the loop.
                            Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                        } else {
                            Thread.sleep(10* DateUtils.SECOND_IN_MILLIS);
                        }
                    } catch (java.lang.InterruptedException ex) {
                        Log.e(TAG, "Thread interrupted...", ex);
                        break;
                    }
                }
                // Cleared so that a later onDestroy does not interrupt the executor thread while
                // it runs another queued loop.
                syncThread = null;
                // Clear a pending interrupt so it does not reach the next queued loop.
                Thread.interrupted();
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent and so queues a new loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set before the interrupt so that a loop that is not sleeping still stops at its next
        // check, and loops of this instance still queued exit as soon as they start.
        destroyed = true;
        // Copied to a local because the loop thread can null the field between the check and the
        // interrupt.
        Thread t = syncThread;
        if (t != null) {
            t.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Send modifications to server
     * If a modification has be done for the selected user, sync is done:
     * - read state
     * - favorites
     * - scores
     * - notes
     * @param selectedUser user whose modifications are sent
     */
    private void syncToServer(final UserEntry.Row selectedUser) {
        // This time only advances when all four steps succeed, so after a failed pass the next
        // pass queries again from the same time.
        final long lastSync = selectedUser.getLastSyncToServer();
        // Users without an email are skipped entirely.
        if (selectedUser.getEmail() != null) {
                long lastModification = UserManager.getLastModificationDate(RideBookSyncService.this, selectedUser.getDeviceId());
                // Example: a last sync of 1000 and a newest change of 1500 start a sync; a newest
                // change of 1000 or earlier sends nothing and makes no token request.
                if (lastModification > lastSync) {
                    Log.i(TAG, "Sync to server for " + selectedUser.getDeviceId());
                    String urlApi = getString(R.string.bundledata_urlapi);
                    String urlWsServices = getString(R.string.bundledata_urlcdv);
                    // The same ApiService instance serves the token request and every step below.
                    final ApiService service = ObservableInjectors.apiService(urlApi);
                    // The steps run in onCompleted, on whatever thread the Observable completes
                    // on, since no scheduler is set here; emitted values are ignored.
                    ObservableInjectors.initTokensAndRidebook(RideBookSyncService.this, urlApi, urlWsServices, service)
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    Log.i(TAG, "token and ridebookId retrieved...");
                                    boolean synced;
                                    // retrieve again selected user to get updated information (subtoken, ridebookId, ...)
                                    UserEntry.Row userRow = UserManager.getUser(RideBookSyncService.this, selectedUser.getDeviceId());
                                    // every step runs, even when a previous one failed
                                    synced = syncReadStates(userRow, lastSync, service);
                                    // With read states failing, synced is already false, but
                                    // syncFavorites is still called because it sits on the left of
                                    // the &&; swapping the operands would skip it.
                                    synced = syncFavorites(userRow, lastSync, service) && synced;
                                    synced = syncScores(userRow, lastSync, service) && synced;
                                    synced = syncNotes(userRow, lastSync, service) && synced;
                                    // Only when all four steps returned true; otherwise lastSync
                                    // stays unchanged and the next pass retries from it.
                                    if (synced) {
                                        // We finished the synchronisation for the user
                                        UserManager.timestampSyncToServer(RideBookSyncService.this, selectedUser.getDeviceId());
                                        Log.i(TAG, "Sync succeed");
                                    }
                                    Log.i(TAG, "Sync to server for " + selectedUser.getDeviceId());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A token failure runs no step and leaves the user's sync time
                                    // unchanged, so the next loop pass tries again.
                                    Log.e(TAG, "can not retrieve token and ridebook id", e);
                                }

                                @Override
                                public void onNext(String s) {
                                }
                            });
                }
        }
    }

    /**
     * Each changed note gets its own requests, so one note's failure does not stop the others; the
     * result is false if any note failed. A note is marked synced only after every request it
     * needs has succeeded: the delete, or the create or update plus, when it has media, the
     * upload. Unlike the other steps, there is no hasBeenSynced filter here.
     */
    private boolean syncNotes(UserEntry.Row selectedUser, long lastModification, ApiService service) {
        boolean synced = true;
        List<NoteEntry.Row> notes = NoteManager.getNoteSince(this, selectedUser.getDeviceId(), lastModification);
        for (NoteEntry.Row n : notes) {
            try {
                // To sync:
                // Deleted note: send a delete to server and mark note as synced
                // Created note: send creation to server and set state (created on server id and synced)
                // Updated note: send update to server and set state update (set state synced)
                if (n.isDeleted()) {
                    // Without a server id the server never knew this note, so only the local state
                    // needs updating.
                    if (n.getServerId() != null) {
                        // Delete note
                        Response<ResponseBody> response = service.deleteNote(selectedUser.getServerId(), selectedUser.getRideBookId(), n.getServerId(), selectedUser.getSubtoken()).execute();
                        if (response.isSuccessful()) {
                            Log.d(TAG, "note deleted: " + n.getServerId());
                            NoteManager.markAsSynced(RideBookSyncService.this, n.getId());
                        } else {
                            synced = false;
                        }
                    } else {
                        // The note was deleted locally before being synced, we just mark it as synced
                        NoteManager.markAsSynced(RideBookSyncService.this, n.getId());
                    }
                } else {
                    // If this note contains media, we need to send it to the server
                    boolean canSyncMedia = false;
                    // Starts as the existing server id and is replaced by the id returned on
                    // creation, so the media upload targets the right server note on either path.
                    String noteServerId = n.getServerId();
                    if (n.getServerId() == null) {
                        // creation of a note
                        Response<NewNote> response = service.createNote(selectedUser.getServerId(), selectedUser.getRideBookId(), selectedUser.getSubtoken(), new Note(n.getPoiId(), n.getTourId(), new Date(n.getLastModification()), new Date(n.getCreationDate()), n.getContent())).execute();
                        if (response.isSuccessful()) {
                            Log.d(TAG, "note created: " + response.body().getId());
                            noteServerId = response.body().getId();
                            // Stored as soon as creation succeeds, so if the upload then fails and
                            // the note is read again, it takes the update path instead of being
                            // created a second time.
                            NoteManager.setServerId(this, n.getId(), noteServerId);
                            canSyncMedia = true;
                        } else {
                            synced = false;
                        }
                    } else {
                        Response<ResponseBody> response = service.updateNote(selectedUser.getServerId(), selectedUser.getRideBookId(), n.getServerId(), selectedUser.getSubtoken(), new Note(n.getPoiId(), n.getTourId(), new Date(n.getLastModification()), null, n.getContent())).execute();
                        if (response.isSuccessful()) {
                            Log.d(TAG, "note updated: " + n.getServerId());
                            canSyncMedia = true;
                        } else {
                            synced = false;
                        }
                    }
                    String mediaUrl = n.getMediaUrl(this);
                    // Three cases: a failed request leaves the note unsynced and moves on; a
                    // success without media marks it synced; a success with media falls through to
                    // the upload.
                    if (!canSyncMedia || mediaUrl == null) {
                        if (canSyncMedia) {
                            NoteManager.markAsSynced(this, n.getId());
                        }
                        continue;
                    }
                    // media needs to be sync

                    Response<ResponseBody> response = service.uploadMedia(selectedUser.getServerId(), selectedUser.getRideBookId(), noteServerId, selectedUser.getSubtoken(), RequestBody.create(MediaType.parse(n.getMediaMimeType()), new File(mediaUrl))).execute();
                    if (response.isSuccessful()) {
                        Log.d(TAG, "media uploaded: " + mediaUrl);
                        NoteManager.markAsSynced(this, n.getId());
                    } else {
                        synced = false;
                    }
                }

            } catch (IOException e) {
                // A network failure on any request for this note makes the result false, but the
                // loop continues with the next note.
                Log.e(TAG, "Can not sync scores", e);
                synced = false;
            }
        }
        return synced;
    }

    /**
     * Sends every unsynced score changed since the last sync in one batch request and marks those
     * rows synced on success. Returns true when there is nothing to send or the batch succeeded,
     * and false on an HTTP error or IOException, which leaves all the rows unsynced.
     */
    private boolean syncScores(UserEntry.Row selectedUser, long lastModification, ApiService service) {
        // Score to sync
        List<ScoreEntry.Row> allScores = ScoreManager.getScoreSince(this, selectedUser.getDeviceId(), lastModification);
        List<Score> scoresToSend = new ArrayList<>();
        for (ScoreEntry.Row s : allScores) {
            // Rows already synced are left out, so querying again from the same time after a
            // failed pass does not resend them.
            if (!s.hasBeenSynced()) {
                Log.v(TAG, "Score to sync: " + s.getPoiId() + " - " + s.getLastModification());
                scoresToSend.add(new Score(s.getPoiId(), new Date(s.getLastModification()), s.getName(), s.getQuantityOperation()));
            }
        }

        // send scores
        if (scoresToSend.isEmpty()) {
            Log.d(TAG, "No score to sync.");
            return true;
        }

        try {
            Response<ResponseBody> response = service.setScores(selectedUser.getServerId(), selectedUser.getRideBookId(), selectedUser.getSubtoken(), scoresToSend).execute();
            if (response.isSuccessful()) {
                Log.d(TAG, scoresToSend.size()+" scores has been synced.");
                // The list is walked again with the same filter used to build the batch, so
                // exactly the rows that were sent get marked.
                for (ScoreEntry.Row s : allScores) {
                    if (!s.hasBeenSynced()) {
                        ScoreManager.markAsSynced(this, s.getId());
                    }
                }
                return true;
            } else {
                Log.w(TAG, "Can not sync scores. Http code: " + response.code());
            }

        } catch (IOException e) {
            Log.e(TAG, "Can not sync scores", e);
        }
        return false;
    }

    /**
     * Splits unsynced favorite rows into additions (still favorite) and removals. Additions go in
     * one batch request and removals one request each through deleteFavorites. Additions are sent
     * first; if they fail, no removal is attempted.
     */
    private boolean syncFavorites(UserEntry.Row selectedUser, long lastModification, ApiService service) {
        // Favorites to sync
        List<FavoriteEntry.Row> allFavorites = FavoriteManager.getFavoritesSince(this, selectedUser.getDeviceId(), lastModification);
        List<Stop> toSync = new ArrayList<>();
        List<Stop> toDelete = new ArrayList<>();
        for (FavoriteEntry.Row f : allFavorites) {
            if (!f.hasBeenSynced()) {
                Log.v(TAG, "Favorite to sync: " + f.getPoiId() + " - " + f.getLastModification());
                if (f.isFavorite()) {
                    toSync.add(new Stop(f.getPoiId(), new Date(f.getLastModification())));
                } else {
                    toDelete.add(new Stop(f.getPoiId(), new Date(f.getLastModification())));
                }
            }
        }

        if (toSync.isEmpty() && toDelete.isEmpty()) {
            Log.d(TAG, "No favorites to sync.");
            return true;
        }

        try {
            // An empty addition list goes straight to the removals; for example, one row
            // unfavorited and none added sends only a delete.
            if (!toSync.isEmpty()) {
                Response<ResponseBody> response = service.setFavorites(selectedUser.getServerId(), selectedUser.getRideBookId(), selectedUser.getSubtoken(), toSync).execute();
                if (response.isSuccessful()) {
                    Log.d(TAG, toSync.size()+" favorites has been synced.");
                    for (FavoriteEntry.Row r : allFavorites) {
                        if (!r.hasBeenSynced() && r.isFavorite()) {
                            FavoriteManager.markAsSynced(this, r.getId());
                        }
                    }
                } else {
                    Log.w(TAG, "Can not sync favorites. Http code: " + response.code());
                    return false;
                }
            }

            // An IOException thrown inside deleteFavorites is caught below and makes this step
            // return false.
            return deleteFavorites(selectedUser, service, allFavorites, toDelete);


        } catch (IOException e) {
            Log.e(TAG, "Can not sync favorites", e);
        }
        return false;
    }

    /**
     * Sends one delete per removed poi and stops at the first HTTP failure, returning false;
     * deletes that already succeeded stay marked synced.
     */
    private boolean deleteFavorites(UserEntry.Row selectedUser, ApiService service, List<FavoriteEntry.Row> allFavorites, List<Stop> toDelete) throws IOException {
        for (Stop s : toDelete) {
            Response<ResponseBody> response = service.deleteFavorite(selectedUser.getServerId(), selectedUser.getRideBookId(), s.poiId, selectedUser.getSubtoken()).execute();
            if (!response.isSuccessful()) {
                Log.w(TAG, "Can not delete favorites. Http code: " + response.code());
                return false;
            }
            Log.d(TAG, s.poiId +" favorite has been deleted.");
            // The first row in allFavorites with the same poi id is marked, and the search stops
            // there.
            for (FavoriteEntry.Row f : allFavorites) {
                if (f.getPoiId().equals(s.poiId)) {
                    FavoriteManager.markAsSynced(this, f.getId());
                    break;
                }
            }

        }
        return true;
    }

    /**
     * Follows the same batch pattern as the scores: unsynced read-state rows since the last sync
     * become Stop entries with their poi id and modification date, go out in one markStopsAsRead
     * request and are marked synced on success.
     */
    private boolean syncReadStates(UserEntry.Row selectedUser, long lastModification, ApiService service) {
        // Read state to sync
        List<RideBookItemEntry.Row> readStates = ReadStateManager.getReadSince(this, selectedUser.getDeviceId(), lastModification);
        List<Stop> toSync = new ArrayList<>();
        for (RideBookItemEntry.Row r : readStates) {
            if (!r.hasBeenSynced()) {
                Log.v(TAG, "Read state to sync: " + r.getPoiId() + " - " + r.getLastModification());
                toSync.add(new Stop(r.getPoiId(), new Date(r.getLastModification())));
            }
        }

        // send read state
        if (toSync.isEmpty()) {
            Log.d(TAG, "No read states to sync.");
            return true;
        }

        try {

            Response<ResponseBody> response = service.markStopsAsRead(selectedUser.getServerId(), selectedUser.getRideBookId(), selectedUser.getSubtoken(), toSync).execute();
            if (response.isSuccessful()) {
                Log.d(TAG, toSync.size()+" read states has been synced.");
                for (RideBookItemEntry.Row r : readStates) {
                    if (!r.hasBeenSynced()) {
                        ReadStateManager.markAsSynced(this, r.getId());
                    }
                }
                return true;
            } else {
                Log.w(TAG, "Can not sync read states. Http code: " + response.code());
            }

        } catch (IOException e) {
            Log.e(TAG, "Can not sync read states", e);
        }
        return false;
    }
}
