/*
 * Base for the per-user item tables keyed by user, ride and point of interest. A subclass names
 * its table through getTableName and may add columns through appendExtraFields;
 * getSqlCreateEntries combines both into one CREATE TABLE statement. The protected helpers build
 * ContentValues for inserts, and the public methods query, count and delete rows by user, ride and
 * point, or by row id. Row reads the shared columns from a cursor and is extended by each subclass
 * row.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The _ID column name comes from BaseColumns.
 */
public abstract class RideBookItemEntry implements BaseColumns {

	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_SERVER_ID = "server_id";
	public static final String COLUMN_NAME_RIDE_ID = "ride_id";
	public static final String COLUMN_NAME_POI_ID = "poi_id";
	public static final String COLUMN_NAME_LAST_MODIFICATION = "last_modification";
	/**
	 * Stored as an integer, and Row treats only 1 as synced; nothing here writes this column or
	 * server_id.
	 */
	public static final String COLUMN_NAME_HAS_BEEN_SYNCED = "has_been_synced";
	
	public static class Row {
		
		private final long id;
		private final long userId;
		private final String serverId;
		private final String rideId;
		private final String poiId;
		private final boolean hasBeenSynced;
		private final long lastModification;
		
		/**
		 * Expects the cursor to be positioned on a row that contains every column read here, as
		 * the all-column results of queryFor and getAllSince do.
		 */
		public Row(Cursor cursor) {
			id = cursor.getLong(cursor.getColumnIndex(_ID));
			userId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
			serverId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SERVER_ID));
			rideId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RIDE_ID));
			poiId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POI_ID));
			hasBeenSynced = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HAS_BEEN_SYNCED)) == 1;
			lastModification = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LAST_MODIFICATION));
		}

	    public String getPoiId() {
			return poiId;
		}

		/**
		 * Returns the ride_id column; the tourId parameters of the insert and query methods write
		 * and match this same column.
		 */
		public String getTourId() {
			return rideId;
		}

		public long getId() {
			return id;
		}

		public boolean hasBeenSynced() {
			return hasBeenSynced;
		}

		public long getLastModification() {
			return lastModification;
		}
	
		
	}

	protected abstract String getTableName();

	/**
	 * Example for FavoriteEntry: "CREATE TABLE ridebook_favorite (_id INTEGER PRIMARY KEY, ...
	 * has_been_synced INTEGER, is_favorite INTEGER );". The base list ends without a comma, so
	 * each extra field must begin with ", ".
	 */
	public final String getSqlCreateEntries() {
		StringBuilder result = new StringBuilder();
		
		result.append("CREATE TABLE "); 
		result.append(getTableName());
		result.append(" (");
		
		result.append(_ID);
		result.append(" INTEGER PRIMARY KEY, ");
		
		result.append(COLUMN_NAME_USER_ID);
		result.append(" INTEGER, ");
		
		result.append(COLUMN_NAME_SERVER_ID);
		result.append(" TEXT, ");
		
		result.append(COLUMN_NAME_RIDE_ID);
		result.append(" TEXT, ");
		
		result.append(COLUMN_NAME_POI_ID);
		result.append(" TEXT, ");
		
		result.append(COLUMN_NAME_LAST_MODIFICATION);
		result.append(" INTEGER, ");
		
		result.append(COLUMN_NAME_HAS_BEEN_SYNCED);
		result.append(" INTEGER");
		
		appendExtraFields(result);
 		
		result.append(");");
		
		return result.toString();
	}

	/**
	 * The default adds no columns, which ReadStateEntry relies on.
	 */
	protected void appendExtraFields(StringBuilder sqlCreateQuery) {}

	/**
	 * Shared by every addRow; callers put their own fields and call timeStampContentValues before
	 * inserting.
	 */
	protected ContentValues createContentValues(long userId, String tourId, String poiId) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_NAME_USER_ID,userId);
		values.put(COLUMN_NAME_RIDE_ID,tourId);
		values.put(COLUMN_NAME_POI_ID,poiId);
		
		return values;
	}

	protected void timeStampContentValues(ContentValues values) {
		// Milliseconds since the epoch; getAllSince compares against this value.
		values.put(COLUMN_NAME_LAST_MODIFICATION,System.currentTimeMillis());
	}

	/**
	 * Returns every column of the rows matching all three keys, unordered; NoteEntry overrides it
	 * to hide deleted notes.
	 */
	public Cursor queryFor(SQLiteDatabase db, long userId, String tourId, String poiId) {
		

		return db.query(
				getTableName(),  // The table to query
			    null,               // The columns to return
			    COLUMN_NAME_USER_ID + " = ? and " +
			    COLUMN_NAME_RIDE_ID + " = ? and " +
			    COLUMN_NAME_POI_ID + " = ?", // The columns for the WHERE clause
			    new String[] { String.valueOf(userId), tourId, poiId },  // The values for the WHERE clause
			    null,               // don't group the rows
			    null,               // don't filter by row groups
			    null                // The sort order
			    );
	}
	
	/**
	 * Looks up one row by its primary key; the cursor is empty when no row has that id.
	 */
	public Cursor queryFor(SQLiteDatabase db, long itemId) {
		

		return db.query(
				getTableName(),  // The table to query
			    null,               // The columns to return
			    _ID + " = ?", // The columns for the WHERE clause
			    new String[] { String.valueOf(itemId) },  // The values for the WHERE clause
			    null,               // don't group the rows
			    null,               // don't filter by row groups
			    null                // The sort order
			    );
	}

	/**
	 * Removes the rows outright, unlike NoteEntry.delete, which only marks them.
	 */
	public void deleteFor(SQLiteDatabase db, long userId, String tourId, String poiId) {
		db.delete(
				getTableName(), 
				COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_RIDE_ID + " = ? and " + COLUMN_NAME_POI_ID + " = ?",
				new String[] { String.valueOf(userId), tourId, poiId });
	}
	
	/**
	 * Returns a one-row cursor holding the newest last_modification for the user, or NULL when the
	 * user has no rows.
	 */
	public Cursor lastModification(SQLiteDatabase db, long userId){
		return db.rawQuery("SELECT MAX(" + COLUMN_NAME_LAST_MODIFICATION+") FROM " + getTableName()+" WHERE "+COLUMN_NAME_USER_ID+" = ?", new String[]{ String.valueOf(userId) });
	}

	/**
	 * Both count methods return a one-row cursor with the count in column 0.
	 */
	public Cursor countFor(SQLiteDatabase db, Long userId) {
		return db.rawQuery("SELECT COUNT(*) FROM " + getTableName()+" WHERE "+COLUMN_NAME_USER_ID+" = ?", new String[]{ String.valueOf(userId) });
	}

	public Cursor countFor(SQLiteDatabase db, Long userId, String tourId, String poiId) {
		return db.rawQuery("SELECT COUNT(*) FROM " + getTableName()+" WHERE "+COLUMN_NAME_USER_ID+" = ? AND "+COLUMN_NAME_RIDE_ID+" = ? AND "+COLUMN_NAME_POI_ID+" = ?", new String[]{ String.valueOf(userId), tourId, poiId });

	}
	
	/**
	 * The comparison is strictly greater than, so a row stamped exactly at lastSync is not
	 * returned again.
	 */
	public Cursor getAllSince(SQLiteDatabase db, long userId, long lastSync){
		return db.query(getTableName(), // The table to query
		    null, // The columns to return
		    COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_LAST_MODIFICATION + " > ?", // The columns for the WHERE clause
		    new String[] { String.valueOf(userId), String.valueOf(lastSync) }, // The values for the WHERE clause
		    null, // don't group the rows
		    null, // don't filter by row groups
		    null // The sort order
		);
	}

}
