/*
 * Static helpers for the current user's notes: reading, counting, adding with an optional media
 * copy, deleting and recording sync state. Reads fall back to 0 or an empty list without a current
 * user. Adding or deleting creates a local user first.
 */
package com.calvaza.ridebook.managers;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class NoteManager {

    private static final String TAG = NoteManager.class.getSimpleName();

    public static List<NoteEntry.Row> getNoteSince(Context context, long userId, long since) {
        return RideBookManager.getSQLiteInstance(context).getNotesSince(userId, since);
    }

    public static AskLoginCriteria.Entry getEntry(Context context) {
        Long userId = RideBookManager.getCurrentUserId(context);
        AskLoginCriteria.Entry entry = new AskLoginCriteria.Entry();
        if(userId != null) {
            entry.setCount(RideBookManager.getSQLiteInstance(context).getNoteCount(userId));
            entry.setLastModification(RideBookManager.getSQLiteInstance(context).getLastNoteModification(userId));
        }
        return entry;
    }

    public static int getNoteCountNotDeleted(Context context, String tourId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            return 0;
        }
        return RideBookManager.getSQLiteInstance(context).getNoteCountNotDeleted(userId, tourId, poiId);
    }

    public static List<NoteEntry.Row> getNotesNotDeleted(Context context, String tourId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            return new ArrayList<>();
        }
        return RideBookManager.getSQLiteInstance(context).getNotesNotDeleted(userId, tourId, poiId);
    }

    /**
     * The uri is treated as a local file path and copied into the notes folder under a random UUID
     * name that keeps its extension, so /x/a.jpg becomes <uuid>.jpg. The copy comes first: an
     * IOException is logged, no row is added and null is returned. A null uri stores a note with a
     * null filename. askLogin runs only once the row is stored.
     */
    public static NoteEntry.Row addNoteFor(Context context, String tourId, String poiId, String title, String uri, int mediaType) {
        String filename = null;
        try {
            if (uri != null) {
                filename = UUID.randomUUID().toString() + "." + MimeTypeMap.getFileExtensionFromUrl(uri);
                FileUtils.copyFile(new File(uri), new File(NoteEntry.getNotesFolder(context), filename));
            }
            Long userId = RideBookManager.getCurrentUserId(context);
            if(userId == null) {
                userId = RideBookManager.getSQLiteInstance(context).createUser();
                RideBookManager.setCurrentUserId(context, userId);
            }
            NoteEntry.Row row = RideBookManager.getSQLiteInstance(context).addNote(userId, tourId, poiId, title, filename, mediaType);
            RideBookManager.askLogin(context);
            return row;
        } catch (IOException ex) {
            Log.e(TAG, "Error adding note.", ex);
        }
        return null;
    }

    /**
     * Deletes by the note's id under the current user, creating that user if missing, and returns
     * the database's result.
     */
    public static boolean deleteNote(Context context, NoteEntry.Row note) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            userId = RideBookManager.getSQLiteInstance(context).createUser();
            RideBookManager.setCurrentUserId(context, userId);
        }
        return RideBookManager.getSQLiteInstance(context).deleteNote(userId, note.getId());
    }

    /**
     * Sync state is tracked per table; this passes the note table name.
     */
    public static void markAsSynced(Context context, long id) {
        RideBookManager.getSQLiteInstance(context).markAsSynced("ridebook_note", id);
    }

    /**
     * Stores the server-assigned id on the local note row with the given id.
     */
    public static void setServerId(Context context, long id, String serverId) {
        RideBookManager.getSQLiteInstance(context).setNoteServerId(id, serverId);
    }
}
