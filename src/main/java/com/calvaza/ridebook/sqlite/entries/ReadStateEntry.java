/*
 * Records that a user has read a ride or point of interest, using only the shared columns; each
 * addRow call inserts a fresh timestamped row without checking for an existing one.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ReadStateEntry extends RideBookItemEntry {

	public static final String TABLE_NAME = "ridebook_readState";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	public void addRow(SQLiteDatabase db, Long userId, String tourId, String poiId) {
		
		ContentValues values = createContentValues(userId, tourId, poiId);
		timeStampContentValues(values);
	
		db.insert(getTableName(), null, values);
	}

}
