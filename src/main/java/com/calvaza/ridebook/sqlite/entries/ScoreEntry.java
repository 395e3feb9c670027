/*
 * Keeps scores as a ledger of quantities: each addScore call inserts one row, and queryTotalFor
 * sums them for a user and name, optionally narrowed by ride and point. updateFor writes the WHERE
 * clause and createArrays the matching arguments. Both must add conditions in the same order and
 * skip the same null values, or the placeholders and arguments fall out of step.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScoreEntry extends RideBookItemEntry {

	public static final String TABLE_NAME = "ridebook_score";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_QUANTITY_OPERATION = "qOperation";
	
	public static class Row extends RideBookItemEntry.Row {
		
		private final String name;
		private final int qOperation;
		
		public Row(Cursor cursor) {
			super(cursor);
			name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
			qOperation = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_QUANTITY_OPERATION));
		}

		public String getName() {
			return name;
		}

		public int getQuantityOperation() {
			return qOperation;
		}
		
		
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected void appendExtraFields(StringBuilder sqlCreateQuery) {
		sqlCreateQuery.append(", "+COLUMN_NAME_NAME+" TEXT ");
		sqlCreateQuery.append(", "+COLUMN_NAME_QUANTITY_OPERATION+" INTEGER ");
	}
	
	/**
	 * The cursor's single column holds the sum, or NULL when no rows match.
	 */
	public Cursor queryTotalFor(SQLiteDatabase db, Long userId, String name, String tourId, String poiId){
		StringBuilder query = new StringBuilder("SELECT SUM(").append(COLUMN_NAME_QUANTITY_OPERATION).append(") ")
				.append("FROM ").append(getTableName()).append(" WHERE ");
		
		updateFor(query, name, tourId, poiId);
	
		return db.rawQuery(query.toString(),createArrays(userId, name, tourId, poiId));
	}
	
	/**
	 * Example: name "x", tourId null, poiId "p" gives [userId, "x", "p"], matching "user_id = ?
	 * AND name = ? AND poi_id = ?".
	 */
	private String[] createArrays(Long userId, String name, String tourId, String poiId){
		
		ArrayList<String> arrays = new ArrayList<String>();
		
		arrays.add(String.valueOf(userId));
		if(name != null)
			arrays.add(name);
		if(tourId != null)
			arrays.add(tourId);
		if(poiId != null)
			arrays.add(poiId);
		
		return arrays.toArray(new String[arrays.size()]);
	}
	
	private void updateFor(StringBuilder query, String name, String tourId, String poiId) {
		query.append(COLUMN_NAME_USER_ID).append(" = ?");
		// A null name matches rows stored without a name and adds no placeholder.
		if(name == null)
			query.append(" AND ").append(COLUMN_NAME_NAME).append(" is Null");
		else
			query.append(" AND ").append(COLUMN_NAME_NAME).append(" = ?");
		
		// A null ride or point id drops that condition, so the match spans all rides or points.
		if(tourId != null){
			query.append(" AND ").append(COLUMN_NAME_RIDE_ID).append(" = ?");
		}
		if(poiId != null){
			query.append(" AND ").append(COLUMN_NAME_POI_ID).append(" = ?");
		}
		
	}

	/**
	 * Returns true when at least one row matches the same conditions as queryTotalFor; the cursor
	 * is closed before returning.
	 */
	public boolean hasScore(SQLiteDatabase db, Long userId, String name, String tourId, String poiId) {
		
		StringBuilder query = new StringBuilder();
		
		updateFor(query, name, tourId, poiId);

		boolean hasScore = false;
		Cursor c = db.query(getTableName(), null, query.toString(), createArrays(userId, name, tourId, poiId), null, null, null);
		if(c.moveToFirst())
			hasScore = true;
		c.close();
		
		return hasScore;
	}
	
	public void addScore(SQLiteDatabase db, Long userId, String name, String tourId, String poiId, int q){
		
		ContentValues values = createContentValues(userId, tourId, poiId);
		
		values.put(COLUMN_NAME_QUANTITY_OPERATION,q);
		// Leaving the name unset stores NULL, which the "is Null" condition in updateFor matches.
		if(name != null)
			values.put(COLUMN_NAME_NAME,name);
		
		timeStampContentValues(values);
		
		db.insert(getTableName(), null, values);
	}
	
	
    
}
