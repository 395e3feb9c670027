/*
 * Static access to local user rows, plus setters that act on the user id RideBookManager holds as
 * current. Only the token and subtoken setters create a local user first when none is current. The
 * other setters use the current id as is. getLastModificationDate merges the last changes of the
 * four item kinds.
 */
package com.calvaza.ridebook.managers;

import android.content.Context;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.sqlite.entries.UserEntry;

import java.util.List;

public class UserManager {

    public static List<UserEntry.Row> getUsers(Context context) {
        return RideBookManager.getSQLiteInstance(context).getAllUsers();
    }

    public static UserEntry.Row getCurrentUser(Context context) {
        return RideBookManager.getSQLiteInstance(context).getUser(RideBookManager.getCurrentUserId(context));
    }

    public static UserEntry.Row getUser(Context context, long deviceId) {
        return RideBookManager.getSQLiteInstance(context).getUser(deviceId);
    }

    /**
     * Takes the latest of the four values. For example, favorite 100, read 250, score 0 and note
     * 180 give 250.
     */
    public static long getLastModificationDate(Context context, long currentUser) {
        long mostRecent = RideBookManager.getSQLiteInstance(context).getLastFavoriteModification(currentUser);
        mostRecent = Math.max(mostRecent, RideBookManager.getSQLiteInstance(context).getLastReadStateModification(currentUser));
        mostRecent = Math.max(mostRecent, RideBookManager.getSQLiteInstance(context).getLastScoreModification(currentUser));
        mostRecent = Math.max(mostRecent, RideBookManager.getSQLiteInstance(context).getLastNoteModification(currentUser));
        return mostRecent;
    }

    /**
     * Records the server sync time for the given device user id through SQLite.
     */
    public static void timestampSyncToServer(Context context, long deviceUserId) {
        RideBookManager.getSQLiteInstance(context).timestampSyncToServer(deviceUserId);
    }

    public static void setCurrentUserEmail(Context context, String email) {
        RideBookManager.getSQLiteInstance(context).setUserEmail(RideBookManager.getCurrentUserId(context), email);
    }

    /**
     * The third argument is stored as given; ObservableInjectors passes created time plus
     * duration.
     */
    public static void setCurrentUserToken(Context context, String token, long duration) {
        initUserIdIfNecessary(context);
        RideBookManager.getSQLiteInstance(context).setUserToken(RideBookManager.getCurrentUserId(context), token, duration);
    }

    public static void setCurrentUserSubToken(Context context, String subtoken, long duration) {
        initUserIdIfNecessary(context);
        RideBookManager.getSQLiteInstance(context).setUserSubToken(RideBookManager.getCurrentUserId(context), subtoken, duration);
    }

    /**
     * Creates and selects a local user only when no current id exists, and leaves an existing id
     * unchanged.
     */
    private static void initUserIdIfNecessary(Context context) {
        Long userId = RideBookManager.getCurrentUserId(context);
        if(userId == null) {
            RideBookManager.setCurrentUserId(context, RideBookManager.getSQLiteInstance(context).createUser());
        }
    }

    /**
     * This setter and the ones below it don't create a user; they use the current id directly.
     */
    public static void setCurrentUserServerId(Context context, String serverId) {
        RideBookManager.getSQLiteInstance(context).setUserServerId(RideBookManager.getCurrentUserId(context), serverId);
    }

    public static void setCurrentUserRideBookId(Context context, String rideBookId) {
        RideBookManager.getSQLiteInstance(context).setRideBookId(RideBookManager.getCurrentUserId(context), rideBookId);
    }

    public static void setCurrentUserEmailSent(Context context) {
        RideBookManager.getSQLiteInstance(context).setUserEmailSent(RideBookManager.getCurrentUserId(context));
    }
}
