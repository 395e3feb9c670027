/*
 * Static helpers for the current user's scores, delegating to SQLite. Reads return 0 without a
 * current user. addScoreIfNotExists creates and selects a local user if needed before writing and
 * then calls askLogin.
 */
package com.calvaza.ridebook.managers;

import android.content.Context;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.sqlite.entries.ScoreEntry;

import java.util.List;

public class ScoreManager {

    /**
     * Total comes from SQLite for this name and ride, and is 0 when no current user exists.
     */
    public static int getTotalScore(Context context, String name, String rideId) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            return 0;
        }
        return RideBookManager.getSQLiteInstance(context).getTotalScore(userId, name, rideId);
    }

    /**
     * askLogin runs whether or not a score was inserted, and the boolean from SQLite is returned
     * unchanged.
     */
    public static boolean addScoreIfNotExists(Context context, String name, String tourId, String poiId, int score) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            userId = RideBookManager.getSQLiteInstance(context).createUser();
            RideBookManager.setCurrentUserId(context, userId);
        }
        boolean result = RideBookManager.getSQLiteInstance(context).addScoreIfNotExists(userId, name, tourId, poiId, score);
        RideBookManager.askLogin(context);
        return result;
    }

    public static List<ScoreEntry.Row> getScoreSince(Context context, long userId, long since) {
        return RideBookManager.getSQLiteInstance(context).getScoresSince(userId, since);
    }

    /**
     * Snapshot of the score count and latest change, or zeros without a current user.
     */
    public static AskLoginCriteria.Entry getEntry(Context context) {
        Long userId = RideBookManager.getCurrentUserId(context);
        AskLoginCriteria.Entry entry = new AskLoginCriteria.Entry();
        if(userId != null) {
            entry.setCount(RideBookManager.getSQLiteInstance(context).getScoreCount(userId));
            entry.setLastModification(RideBookManager.getSQLiteInstance(context).getLastScoreModification(userId));
        }
        return entry;
    }

    /**
     * Marks the row with this id as synced in the score table.
     */
    public static void markAsSynced(Context context, long id) {
        RideBookManager.getSQLiteInstance(context).markAsSynced("ridebook_score", id);
    }
}
