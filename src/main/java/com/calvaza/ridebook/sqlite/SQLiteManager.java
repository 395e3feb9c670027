/*
 * Keeps a local SQLite store of user accounts and of each user's per-item state (favorites, read
 * marks, scores and notes), keyed by tour id and poi id. SQLiteOpenHelper calls onCreate or
 * onUpgrade when the database is first opened. The user table is built inline, while the four item
 * tables take their SQL and their queries from the entry helper objects. Each public method opens
 * the database through the helper, hands the query to an entry or runs it directly, copies the
 * rows into objects, and closes the cursor before returning. The methods ending in Since, the
 * last-modification getters, markAsSynced and timestampSyncToServer supply the state needed to
 * sync with a server.
 */
package com.calvaza.ridebook.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.sqlite.entries.FavoriteEntry;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;
import com.calvaza.ridebook.sqlite.entries.ReadStateEntry;
import com.calvaza.ridebook.sqlite.entries.RideBookItemEntry;
import com.calvaza.ridebook.sqlite.entries.ScoreEntry;
import com.calvaza.ridebook.sqlite.entries.UserEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the database on the first getReadableDatabase or getWritableDatabase call
 * and reuses that connection, so the many per-method calls below do not reopen the file.
 */
public class SQLiteManager extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ridebook.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
	 * onUpgrade only acts when the new version is exactly 2.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * These entry helpers serve both schema creation in onCreate and every item query, so a
	 * table's layout and its queries live in the same helper.
	 */
	private final ReadStateEntry mReadStateEntry = new ReadStateEntry();
	private final FavoriteEntry mFavoriteEntry = new FavoriteEntry();
	private final NoteEntry mNoteEntry = new NoteEntry();
	private final ScoreEntry mScoreEntry = new ScoreEntry();

    private final Context mContext;
	public SQLiteManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY is an alias for the SQLite rowid, so the value returned by
		// insert in createUser is the id that every other user method matches on.
		db.execSQL("CREATE TABLE ridebook_user"
				+ " (_id INTEGER PRIMARY KEY,"
                + "server_id TEXT, "
                + "email TEXT, "
                + "token TEXT, "
                + "token_duration INTEGER, "
                + "subtoken TEXT, "
                + "subtoken_duration INTEGER, "
                + "ridebook_id TEXT, "
                + "lang TEXT, "
                + "last_sync_from_server INTEGER, "
                + "last_sync_to_server INTEGER, "
                + "has_mail_been_sent INTEGER " +
				");"
				);

		// The item tables come from the helpers' own create statements, so their columns are not
		// visible in this file.
		db.execSQL(mReadStateEntry.getSqlCreateEntries());
		db.execSQL(mFavoriteEntry.getSqlCreateEntries());
		db.execSQL(mNoteEntry.getSqlCreateEntries());
        db.execSQL(mScoreEntry.getSqlCreateEntries());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the target is version 2, a version-1 database gains the token, id and mail columns
        // on the user table and a has_been_synced column on each item table, which onCreate builds
        // in directly.
        if(newVersion == 2){
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN token TEXT");
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN subtoken TEXT");
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN token_duration INTEGER");
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN subtoken_duration INTEGER");
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN ridebook_id TEXT");
            db.execSQL("ALTER TABLE ridebook_user ADD COLUMN has_mail_been_sent INTEGER");

            db.execSQL("ALTER TABLE ridebook_favorite ADD COLUMN has_been_synced INTEGER");
            db.execSQL("ALTER TABLE ridebook_readState ADD COLUMN has_been_synced INTEGER");
            db.execSQL("ALTER TABLE ridebook_score ADD COLUMN has_been_synced INTEGER");
            db.execSQL("ALTER TABLE ridebook_note ADD COLUMN has_been_synced INTEGER");
        }
	}

	/**
	 * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on a
	 * downgrade, so a database with a higher stored version opens with its schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Only the first matching row is read, and a missing row gives false; any nonzero is_favorite
	 * gives true.
	 */
	public boolean isFavorite(long userId, String tourId, String poiId) {
		boolean result = false;
		Cursor c = mFavoriteEntry.queryFor(this.getReadableDatabase(),
				userId,
				tourId,
				poiId);
		if(c.moveToFirst()){
			result = c.getInt(c.getColumnIndex("is_favorite")) != 0;
		}
		c.close();
		return result;
	}

	/**
	 * Only lang is set, so every other user column starts as NULL, and insert returns the new _id
	 * or -1 if the insert fails.
	 */
	public long createUser(){
        ContentValues values = new ContentValues();
        values.put("lang", RideBookManager.getCurrentWzLocale());
		return this.getWritableDatabase().insert("ridebook_user", null, values);
	}

	/**
	 * Deleting before adding leaves at most the one new row for this user, tour and poi, and
	 * clearing a favorite stores a row with is_favorite false rather than removing it, which
	 * isFavorite reads as false.
	 */
	public void setFavorite(long userId, boolean isFavorite, String tourId, String poiId){
		this.mFavoriteEntry.deleteFor(
				this.getReadableDatabase(),
				userId,
				tourId,
				poiId);

		this.mFavoriteEntry.addRow(this.getWritableDatabase(), userId, isFavorite, tourId, poiId);
	}

	/**
	 * A null userId becomes the string "null" through String.valueOf, which matches no _id, so the
	 * method returns null just as it does for an unknown id.
	 */
	public UserEntry.Row getUser(Long userId){
		UserEntry.Row result = null;
		Cursor c = this.getReadableDatabase().query(
				"ridebook_user",
				null,
				"_id = ?",
				new String[]{String.valueOf(userId)},
				null,
				null,
				null,
				null
		);
		if(c.moveToNext()){
			result = new UserEntry.Row(c);
		}
		c.close();
		return result;
	}

	/**
	 * Returns an empty list, never null, when the table has no users.
	 */
	public List<UserEntry.Row> getAllUsers(){
		List<UserEntry.Row> result = new ArrayList<>();
		Cursor c = this.getReadableDatabase().query(
				"ridebook_user",
				null,
				null,
				null,
				null,
				null,
				null
		);
		while(c.moveToNext()){
			result.add(new UserEntry.Row(c));
		}
		c.close();
		return result;
	}

	/**
	 * An unknown userId updates zero rows, and that passes silently because the count from update
	 * is discarded.
	 */
	public void setUserEmail(Long userId, String email){
		ContentValues values = new ContentValues();
		values.put("email", email);
		String selection = "_id = ?";
		String[] selectionArgs = {String.valueOf(userId)};
		this.getReadableDatabase().update(
				"ridebook_user",
				values,
				selection,
				selectionArgs
		);
	}

	public void setRideBookId(Long userId, String rideBookId){
		ContentValues values = new ContentValues();
		values.put("ridebook_id", rideBookId);
		String selection = "_id = ?";
		String[] selectionArgs = {String.valueOf(userId)};
		this.getReadableDatabase().update(
				"ridebook_user",
				values,
				selection,
				selectionArgs
		);
	}

	/**
	 * The duration is stored exactly as passed, with no conversion or check against the current
	 * time.
	 */
	public void setUserToken(Long userId, String token, long duration){
		ContentValues values = new ContentValues();
		values.put("token", token);
		values.put("token_duration", duration);
		String selection = "_id = ?";
		String[] selectionArgs = {String.valueOf(userId)};
		this.getReadableDatabase().update(
				"ridebook_user",
				values,
				selection,
				selectionArgs
		);
	}

    /**
     * The flag is only ever set to 1 here, and no method in this class clears it.
     */
    public void setUserEmailSent(Long userId){
        ContentValues values = new ContentValues();
        values.put("has_mail_been_sent", 1);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(userId)};
        this.getReadableDatabase().update(
                "ridebook_user",
                values,
                selection,
                selectionArgs
        );
    }

    public void setUserServerId(Long userId, String serverId){
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(userId)};
        this.getReadableDatabase().update(
                "ridebook_user",
                values,
                selection,
                selectionArgs
        );
    }

    public void setUserSubToken(Long userId, String token, long duration){
        ContentValues values = new ContentValues();
        values.put("subtoken", token);
        values.put("subtoken_duration", duration);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(userId)};
        this.getReadableDatabase().update(
                "ridebook_user",
                values,
                selection,
                selectionArgs
        );
    }

    /**
     * This checks for an existing row and then inserts, so each name, tour and poi gets at most
     * one score per user. For example, a first call with score 5 returns true, and a repeat call
     * returns false and keeps 5.
     */
    public boolean addScoreIfNotExists(Long userId, String name, String tourId, String poiId, int score){
        boolean result = false;
        if(!this.mScoreEntry.hasScore(this.getReadableDatabase(), userId, name, tourId, poiId)){
            this.mScoreEntry.addScore(this.getReadableDatabase(), userId, name, tourId, poiId, score);
            result = true;
        }
        return result;
    }

	/**
	 * All four getters share getLastModification and differ only in which entry table they ask.
	 */
	public long getLastFavoriteModification(long userId) {
        return getLastModification(userId, mFavoriteEntry);
    }

    public long getLastReadStateModification(Long userId) {
        return getLastModification(userId, mReadStateEntry);
    }

    public long getLastScoreModification(Long userId) {
        return getLastModification(userId, mScoreEntry);
	}

    public long getLastNoteModification(Long userId) {
        return getLastModification(userId, mNoteEntry);
	}

    /**
     * The value is the first column of the first row from the entry's lastModification query, and
     * it is 0 when the cursor is empty.
     */
    private long getLastModification(long userId, RideBookItemEntry entry) {
        long result = 0;
        Cursor c = entry.lastModification(this.getReadableDatabase(),
                userId);
        if(c.moveToFirst()){
            result = c.getLong(0);
        }
        c.close();
        return result;
    }

    /**
     * Sets has_been_synced to 1. The id is matched against _id in whichever table is named.
     */
    public void markAsSynced(String tableName, Long readStateId) {
        // The table must have a has_been_synced column and an _id column. The item tables get that
        // column in the version-2 upgrade.
        ContentValues values = new ContentValues();
        values.put("has_been_synced", 1);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(readStateId)};
        this.getReadableDatabase().update(
                tableName,
                values,
                selection,
                selectionArgs
        );
    }

    /**
     * Stored as epoch millis.
     */
    public void timestampSyncToServer(long userId){
		// Only last_sync_to_server is written here, and last_sync_from_server is left as it is.
		ContentValues values = new ContentValues();
		values.put("last_sync_to_server", System.currentTimeMillis());
		String selection = "_id = ?";
		String[] selectionArgs = {String.valueOf(userId)};
		this.getReadableDatabase().update(
				"ridebook_user",
				values,
				selection,
				selectionArgs
		);
    }

    public int getTotalScore(Long userId, String name, String tourId) {
        int result = 0;
        // The poi argument is passed as null, so the total is whatever queryTotalFor computes for
        // the user, name and tour with no poi given. It is 0 when the cursor is empty.
        Cursor c = this.mScoreEntry.queryTotalFor(
                this.getReadableDatabase(),
                userId,
                name,
                tourId,
                null);
        if(c.moveToFirst()){
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public boolean isRead(Long userId, String tourId, String poiId) {
        boolean result = false;
        Cursor c = this.mReadStateEntry.queryFor(this.getReadableDatabase(),
                userId,
                tourId ,
                poiId);
        // Read state is recorded only by a row being present, so any matching row means read.
        if(c.moveToFirst()){
            result = true;
        }
        c.close();
        return result;
    }

    public void markAsRead(Long userId, String tourId, String poiId) {
        // The check keeps repeated calls from adding duplicate read rows. The check and the insert
        // are separate database calls, not one transaction.
        if(!this.isRead(userId, tourId, poiId)){
            this.mReadStateEntry.addRow(this.getWritableDatabase(), userId, tourId, poiId);
        }
    }

    /**
     * The entry's getAllSince decides how lastSync is compared. Rows are copied in the order the
     * cursor returns them.
     */
    public List<FavoriteEntry.Row> getFavoritesSince(long userId, long lastSync) {
        List<FavoriteEntry.Row> result = new ArrayList<>();
        Cursor c = this.mFavoriteEntry.getAllSince(this.getReadableDatabase(),
                userId,
                lastSync);
        while (c.moveToNext()){
            result.add(new FavoriteEntry.Row(c));
        }
        c.close();

        return result;
    }

    public List<RideBookItemEntry.Row> getReadSince(long userId, long lastSync) {
        List<RideBookItemEntry.Row> result = new ArrayList<>();
        Cursor c = this.mReadStateEntry.getAllSince(this.getReadableDatabase(),
                userId,
                lastSync);
        while (c.moveToNext()){
            // Read-state rows have no subclass of their own, so they are built as the base item
            // Row.
            result.add(new RideBookItemEntry.Row(c));
        }
        c.close();

        return result;
    }

    public List<ScoreEntry.Row> getScoresSince(long userId, long lastSync) {
        List<ScoreEntry.Row> result = new ArrayList<>();
        Cursor c = this.mScoreEntry.getAllSince(this.getReadableDatabase(),
                userId,
                lastSync);
        while (c.moveToNext()){
            result.add(new ScoreEntry.Row(c));
        }
        c.close();

        return result;
    }

    public List<NoteEntry.Row> getNotesSince(long userId, long lastSync) {
        List<NoteEntry.Row> result = new ArrayList<>();
        Cursor c = this.mNoteEntry.getAllSince(this.getReadableDatabase(),
                userId,
                lastSync);
        while (c.moveToNext()){
            result.add(new NoteEntry.Row(c));
        }
        c.close();

        return result;
    }

    /**
     * Wraps every row that mNoteEntry.queryFor returns for this user, tour and poi.
     */
    public List<NoteEntry.Row> getNotesNotDeleted(Long userId, String tourId, String poiId) {
        List<NoteEntry.Row> result = new ArrayList<>();
        Cursor c = this.mNoteEntry.queryFor(this.getReadableDatabase(),
                userId,
                tourId,
                poiId);
        while (c.moveToNext()){
            result.add(new NoteEntry.Row(c));
        }
        c.close();

        return result;
    }

    public int getFavoritesCount(Long userId) {
        return getCount(userId, this.mFavoriteEntry);
    }

    public int getReadStateCount(Long userId) {
        return getCount(userId, this.mReadStateEntry);
	}

    public int getScoreCount(Long userId) {
        return getCount(userId, this.mScoreEntry);
    }

    public int getNoteCount(Long userId) {
        return getCount(userId, this.mNoteEntry);
    }

    /**
     * The count is the first column of the first row from the entry's countFor query, and it is 0
     * if no row comes back.
     */
    private int getCount(Long userId, RideBookItemEntry entry) {
	    int result = 0;
		Cursor c = entry.countFor(this.getReadableDatabase(),
                userId);
		if(c.moveToFirst()){
			result = c.getInt(0);
		}
	    c.close();
	    return result;
    }

    public int getNoteCountNotDeleted(Long userId, String tourId, String poiId) {
        int result = 0;
        Cursor c = this.mNoteEntry.countForNotDeleted(this.getReadableDatabase(), userId, tourId, poiId);
        if(c.moveToFirst()){
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public NoteEntry.Row addNote(Long userId, String tourId, String poiId, String content, String mediaUri, int mediaType) {
        NoteEntry.Row result = null;
        // The note is inserted and then read back by its id, so the returned Row carries the
        // columns the database filled in. The result is null if the read-back finds no row.
        long id = this.mNoteEntry.addRow(this.getWritableDatabase(),
                userId,
                tourId,
                poiId,
                content,
                mediaUri,
                mediaType);
        Cursor c = this.mNoteEntry.queryFor(this.getReadableDatabase(), id);
        if(c.moveToFirst()){
            result = new NoteEntry.Row(c);
        }
        c.close();
        return result;
    }

    public boolean deleteNote(Long userId, long id){
        // Returns true only when the delete affected exactly one row, so an id that is missing or
        // belongs to another user gives false.
        return this.mNoteEntry.delete(this.getWritableDatabase(), userId, id) == 1;
    }

    /**
     * The note is matched on its _id alone, with no user check, and the server id is written as
     * given.
     */
    public void setNoteServerId(long id, String serverId){
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        this.getReadableDatabase().update(
                "ridebook_note",
                values,
                selection,
                selectionArgs
        );
    }
}
