/*
 * Static helpers for the current user's read marks on trip and POI pairs, delegating to SQLite.
 * isRead returns false without a current user. markAsRead creates and selects a local user if
 * needed, writes, then calls askLogin.
 */
package com.calvaza.ridebook.managers;

import android.content.Context;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.sqlite.entries.RideBookItemEntry;

import java.util.List;

public class ReadStateManager {

    public static boolean isRead(Context context, String tripId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            return false;
        }
        return RideBookManager.getSQLiteInstance(context).isRead(userId, tripId, poiId);
    }

    /**
     * askLogin follows the write, so the new read mark is already stored when it runs.
     */
    public static void markAsRead(Context context, String tripId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            userId = RideBookManager.getSQLiteInstance(context).createUser();
            RideBookManager.setCurrentUserId(context, userId);
        }
        RideBookManager.getSQLiteInstance(context).markAsRead(userId, tripId, poiId);
        RideBookManager.askLogin(context);
    }

    /**
     * Marks the row with this id as synced in the read-state table.
     */
    public static void markAsSynced(Context context, Long id) {
        RideBookManager.getSQLiteInstance(context).markAsSynced("ridebook_readState", id);
    }

    public static List<RideBookItemEntry.Row> getReadSince(Context context, long userId, long since) {
        return RideBookManager.getSQLiteInstance(context).getReadSince(userId, since);
    }

    /**
     * Snapshot of the read-state count and latest change, or zeros without a current user.
     */
    public static AskLoginCriteria.Entry getEntry(Context context) {
        Long userId = RideBookManager.getCurrentUserId(context);
        AskLoginCriteria.Entry entry = new AskLoginCriteria.Entry();
        if(userId != null) {
            entry.setCount(RideBookManager.getSQLiteInstance(context).getReadStateCount(userId));
            entry.setLastModification(RideBookManager.getSQLiteInstance(context).getLastReadStateModification(userId));
        }
        return entry;
    }
}
