/*
 * Stores a per-user favorite flag for a ride and point of interest in its own table, reusing the
 * shared schema, queries and insert helpers of RideBookItemEntry. addRow inserts a new timestamped
 * row on each call, and Row reads the flag back from a cursor.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteEntry extends RideBookItemEntry {
	
	public static final String TABLE_NAME = "ridebook_favorite";
	public static final String COLUMN_NAME_IS_FAVORITE = "is_favorite";
	
	public static class Row extends RideBookItemEntry.Row {
		
		private boolean isFavorite;
		
		public Row(Cursor cursor) {
			super(cursor);
			// Only a stored 1 reads as true; 0 or any other value reads as false.
			isFavorite = (cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_FAVORITE)) == 1);
		}

	    public boolean isFavorite() {
			return isFavorite;
		}
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected void appendExtraFields(StringBuilder sqlCreateQuery) {
		// The leading comma continues the column list that getSqlCreateEntries leaves open after
		// has_been_synced.
		sqlCreateQuery.append(", "+COLUMN_NAME_IS_FAVORITE+" INTEGER ");
	}
	
	public void addRow(SQLiteDatabase db, long userId, boolean isFavorite, String tourId, String poiId) {
		
		ContentValues values = createContentValues(userId, tourId, poiId);
		timeStampContentValues(values);
		
		// SQLite keeps the boolean as the integer 1 or 0, which the Row constructor compares
		// against.
		values.put(COLUMN_NAME_IS_FAVORITE,isFavorite);
		
		db.insert(getTableName(), null, values);
	}

}
