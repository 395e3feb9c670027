package com.calvaza.ridebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvaza.ridebook.login.RideBookLoginDelegate;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.calvaza.ridebook.managers.ScoreManager;
import com.calvaza.ridebook.sqlite.SQLiteManager;
import com.calvaza.ridebook.sqlite.entries.UserEntry;
import com.calvaza.ridebook.sync.RideBookSyncService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Static holder for the shared SQLiteManager, the current user id (kept in shared preferences) and
 * the login criteria with their listener.
 */
public class RideBookManager {

    private static final String TAG = RideBookManager.class.getSimpleName();

    /**
     * Guards only the lazy creation in getSQLiteInstance, so that concurrent first calls build a
     * single SQLiteManager.
     */
    private static final Object lock = new Object();
    private static SQLiteManager mSingleton;
    private static final String KEY_CURRENT_USER_ID = "current_user_id";

    /**
     * Criterias for login request
     */
    private static List<AskLoginCriteria> mAskLoginCriterias = new ArrayList<AskLoginCriteria>();

    /**
     * Listener to notify if a user needs to login
     */
    private static RideBookLoginDelegate mLoginListener;

    /**
     * Current calvaza locale
     */
    private static String mCurrentLocal;


    /**
     * Reset the login criteria to it's empty state
     */
    public static void resetLoginCriteria() {
        mAskLoginCriterias.clear();
        mLoginListener = null;
    }

    /**
     * Replace the login criterias with the given ones and set the listener to notify
     */
    public static void askLoginCriteria(List<AskLoginCriteria> criterias, RideBookLoginDelegate listener) {
        mAskLoginCriterias.clear();
        // The criteria are copied into this list, so later changes to the caller's list do not
        // change which criteria are checked.
        mAskLoginCriterias.addAll(criterias);
        mLoginListener = listener;
    }

    /**
     * Getter for singleton instance of SQLiteManager
     *
     * @param context Current application context
     * @return Instance of SQLiteManager
     */
    public static SQLiteManager getSQLiteInstance(Context context) {
        synchronized (lock) {
            if (mSingleton == null) {
                mSingleton = new SQLiteManager(context);
            }
            return mSingleton;
        }
    }

    /**
     * Replace the current sqlite DB by the given one, will close the existing connection if exists.
     *
     * @param context Current application context
     * @param newDb   New DB to set
     * @throws IOException
     */
    public static void replaceSqliteDB(Context context, File newDb) throws IOException {
        File oldDb = context.getDatabasePath("ridebook.db");
        // The cached manager is closed and dropped before the new file overwrites ridebook.db. The
        // next getSQLiteInstance call then builds a fresh SQLiteManager.
        if (mSingleton != null) {
            mSingleton.close();
            mSingleton = null;
        }
        FileUtils.copyFile(newDb, oldDb);
    }

    /**
     * Return the current SQLite DB file
     *
     * @param context Current application context
     */
    public static File getSqliteDB(Context context) {
        return context.getDatabasePath("ridebook.db");
    }

    /**
     * Unset the current user ID.
     *
     * @param context Current application context
     */
    public static void unsetCurrentUser(Context context) {
        // The preferences file is named after this class. Get, set and unset must all use the same
        // name and key.
        SharedPreferences sharedPref = context.getSharedPreferences(RideBookManager.class.getName(), Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // getCurrentUserId sees the removal immediately.
        sharedPref.edit().remove(KEY_CURRENT_USER_ID).apply();
    }

    /**
     * Getter for the current user ID, or null if no user is current.
     *
     * @param context Current application context
     */
    public static Long getCurrentUserId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(RideBookManager.class.getName(), Context.MODE_PRIVATE);
        // -1 is the "no current user" marker, so a user id of -1 is stored but reads back as null.
        long result = sharedPref.getLong(KEY_CURRENT_USER_ID, -1);
        return (result == -1) ? null : result;
    }

    /**
     * Setter for the current user ID.
     *
     * @param context Current application context
     */
    public static void setCurrentUserId(Context context, long userId) {
        SharedPreferences sharedPref = context.getSharedPreferences(RideBookManager.class.getName(), Context.MODE_PRIVATE);
        sharedPref.edit().putLong(KEY_CURRENT_USER_ID, userId).apply();
    }

    /**
     * Start Synchronization Service
     *
     * @param context Current application context
     */
    public static void startSync(final Context context) {
        context.startService(new Intent(context, RideBookSyncService.class));
        Log.i(TAG, "Start ridebook sync service...");
    }


    /**
     * Notify the login listener if the current user has no email and a criteria asks for login
     *
     * @param userContext Current user's application context
     */
    public static void askLogin(final Context userContext) {
        Long currentUserId = RideBookManager.getCurrentUserId(userContext);
        if (currentUserId != null) {
            UserEntry.Row currentUser = RideBookManager.getSQLiteInstance(userContext).getUser(currentUserId);
            // Nothing happens without a current id, without a matching row, or when the user
            // already has an email.
            if (currentUser != null && currentUser.getEmail() == null) {
                if (mLoginListener != null) {
                    // The listener is called once for every criterion that matches, so two
                    // matching criteria mean two askRideBookLogin calls.
                    for (AskLoginCriteria criteria : mAskLoginCriterias) {
                        if (criteria.shouldAskLogin(FavoriteManager.getEntry(userContext), ReadStateManager.getEntry(userContext), ScoreManager.getEntry(userContext), NoteManager.getEntry(userContext))) {
                            mLoginListener.askRideBookLogin();
                        }
                    }
                }
            }
        }
    }

    public static void setCurrentWzLocale(String locale) {
        mCurrentLocal = locale;
    }

    public static String getCurrentWzLocale() {
        return mCurrentLocal;
    }
}
