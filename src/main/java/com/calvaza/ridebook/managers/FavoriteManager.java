/*
 * Static helpers for the current user's favorites, all delegating to the shared SQLite instance.
 * Queries return false or zeros when there is no current user. setFavorite first creates a local
 * user and makes it current, then writes and calls askLogin.
 */
package com.calvaza.ridebook.managers;

import android.content.Context;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.sqlite.entries.FavoriteEntry;

import java.util.List;

public class FavoriteManager {

    public static boolean isFavorite(Context context, String tripId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null ) {
            return false;
        }
        return RideBookManager.getSQLiteInstance(context).isFavorite(userId, tripId, poiId);
    }

    /**
     * The write happens before askLogin, so the new favorite is already stored when the login
     * check runs.
     */
    public static void setFavorite(Context context, boolean isFavorite, String tripId, String poiId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            userId = RideBookManager.getSQLiteInstance(context).createUser();
            RideBookManager.setCurrentUserId(context, userId);
        }
        RideBookManager.getSQLiteInstance(context).setFavorite(userId, isFavorite, tripId, poiId);
        RideBookManager.askLogin(context);
    }

    public static List<FavoriteEntry.Row> getFavoritesSince(Context context, long userId, long since) {
        return RideBookManager.getSQLiteInstance(context).getFavoritesSince(userId, since);
    }

    /**
     * Builds the favorite snapshot for AskLoginCriteria: count and latest modification for the
     * current user, or zeros when there is none.
     */
    public static AskLoginCriteria.Entry getEntry(Context context) {
        Long userId = RideBookManager.getCurrentUserId(context);
        AskLoginCriteria.Entry entry = new AskLoginCriteria.Entry();
        if(userId != null) {
            entry.setCount(RideBookManager.getSQLiteInstance(context).getFavoritesCount(userId));
            entry.setLastModification(RideBookManager.getSQLiteInstance(context).getLastFavoriteModification(userId));
        }
        return entry;
    }

    /**
     * Sync state is tracked per table, so the favorite table name is passed along with the row id.
     */
    public static void markAsSynced(Context context, long id) {
        RideBookManager.getSQLiteInstance(context).markAsSynced("ridebook_favorite", id);
    }

    public static int getFavoriteEntryCount(Context context) {
        return RideBookManager.getSQLiteInstance(context).getFavoritesCount(RideBookManager.getCurrentUserId(context));
    }
}
