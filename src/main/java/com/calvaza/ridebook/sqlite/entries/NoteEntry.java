/*
 * Keeps user notes attached to a ride and point of interest, each with optional text and an
 * optional media file. addRow creates notes, and delete soft-deletes them by marking the deleted
 * column instead of removing the row; queryFor and countForNotDeleted then skip marked rows. Media
 * files are stored by name only, and Row.getMediaUrl joins that name to the folder from
 * getNotesFolder. Both addRow and delete stamp last_modification, so the inherited getAllSince
 * returns new and deleted notes alike.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class NoteEntry extends RideBookItemEntry {

	/**
	 * Codes saved in the mediaType column and mapped to MIME patterns by getMediaMimeType.
	 */
	public static final int MEDIA_TYPE_PHOTO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_AUDIO = 3;
	
	public static final String TABLE_NAME = "ridebook_note";
	public static final String COLUMN_NAME_CONTENT = "content";
	public static final String COLUMN_NAME_MEDIA = "media";
	public static final String COLUMN_NAME_MEDIA_TYPE = "mediaType";
	public static final String COLUMN_NAME_CREATION_DATE = "creationDate";
	public static final String COLUMN_NAME_IS_DELETED = "deleted";
	
	public static class Row extends RideBookItemEntry.Row {
		
		private String content;
		/**
		 * Holds the stored file name, not a full path; getMediaUrl resolves it.
		 */
		private String mediaUrl;
		private int mediaType;
		private long creationDate;
		private boolean deleted;
		private String serverId;
		
		public Row(Cursor cursor) {
			super(cursor);
			content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
			mediaUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDIA));
			mediaType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MEDIA_TYPE));
			creationDate = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATION_DATE));
			// A note counts as deleted only when the column holds 1; the column stays NULL until
			// delete runs.
			deleted = (cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DELETED)) == 1);
			// The base constructor reads the same column; it is read again here to back
			// getServerId.
			serverId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SERVER_ID));
		}

	    public boolean isDeleted() {
			return deleted;
		}

	        public long getCreationDate() {
			return creationDate;
		}

		public String getMediaUrl(Context c) {
                    // Example: a stored name "a.jpg" yields the notes folder path followed by
                    // "/a.jpg"; a note without media returns null. getNotesFolder may create the
                    // folder while building the path.
                    return mediaUrl == null ? null : NoteEntry.getNotesFolder(c) + "/" + mediaUrl;
		}

		public String getContent() {
			return content;
		}
		
		public int getMediaType() {
			return mediaType;
		}
		
		public String getServerId() {
			return serverId;
		}
		
		/**
		 * Returns null when the note has no media, or when the type code matches none of the three
		 * constants.
		 */
		public String getMediaMimeType(){
			String mime = null;
			if(mediaUrl != null){
				switch(mediaType){
					case MEDIA_TYPE_PHOTO:
						mime = "image/*";
						break;
					case MEDIA_TYPE_AUDIO:
						mime = "audio/*";
						break;
					case MEDIA_TYPE_VIDEO:
						mime = "video/*";
					break;
				}
			}
			return mime;
		}
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected void appendExtraFields(StringBuilder sqlCreateQuery) {
		sqlCreateQuery.append(", "+COLUMN_NAME_CONTENT+" TEXT ");
		sqlCreateQuery.append(", "+COLUMN_NAME_MEDIA+" TEXT ");
		sqlCreateQuery.append(", "+COLUMN_NAME_MEDIA_TYPE+" INTEGER ");
		sqlCreateQuery.append(", "+COLUMN_NAME_CREATION_DATE+" INTEGER ");
		// The column defaults to NULL, so live notes match the "is Null" filters in queryFor and
		// countForNotDeleted.
		sqlCreateQuery.append(", "+COLUMN_NAME_IS_DELETED+" INTEGER DEFAULT NULL");
	}

	public long addRow(SQLiteDatabase db, Long userId, String tourId, String poiId, String content, String mediaUrl,int mediaType) {
		
		ContentValues values = createContentValues(userId, tourId, poiId);
		timeStampContentValues(values);
		
		// creationDate is set only here, while last_modification is refreshed again on delete, so
		// the newest-first ordering uses this fixed value.
		values.put(COLUMN_NAME_CREATION_DATE,System.currentTimeMillis());
		values.put(COLUMN_NAME_CONTENT,content);
		values.put(COLUMN_NAME_MEDIA,mediaUrl);
		values.put(COLUMN_NAME_MEDIA_TYPE,mediaType);
		
		// Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
		return db.insert(getTableName(), null, values);
	}
	
        /**
         * Narrows the base query to notes not marked deleted and orders them newest first by
         * creation time.
         */
        @Override
	public Cursor queryFor(SQLiteDatabase db, long userId, String tourId, String poiId) {
		

		return db.query(
				getTableName(),  // The table to query
			    null,               // The columns to return
			    COLUMN_NAME_USER_ID + " = ? and " +
			    COLUMN_NAME_RIDE_ID + " = ? and " +
			    COLUMN_NAME_POI_ID + " = ? and " +
			    COLUMN_NAME_IS_DELETED+" is Null", // The columns for the WHERE clause
			    new String[] { String.valueOf(userId), tourId, poiId },  // The values for the WHERE clause
			    null,               // don't group the rows
			    null,               // don't filter by row groups
			    COLUMN_NAME_CREATION_DATE+" DESC"                 // The sort order 
			    );
		
		
	}
	
	/**
	 * Returns a cursor whose single row holds the count in column 0; the caller reads and closes
	 * it.
	 */
	public Cursor countForNotDeleted(SQLiteDatabase db, Long userId, String tourId, String poiId){
		return db.rawQuery("SELECT COUNT(*) FROM "+getTableName()+" WHERE "+COLUMN_NAME_USER_ID+" = ? and "+ COLUMN_NAME_RIDE_ID +" = ? and "+ COLUMN_NAME_POI_ID +" = ? and "+COLUMN_NAME_IS_DELETED+" is null",new String[] { String.valueOf(userId), tourId, poiId });
	}
	
	/**
	 * Sets deleted to 1 and refreshes last_modification, so getAllSince picks up the change. The
	 * row must match both the note id and the user id. Returns the number of rows updated, which
	 * is 0 when no note matches.
	 */
	public int delete(SQLiteDatabase db, Long userId, long noteId) {
		ContentValues values = new ContentValues();
		timeStampContentValues(values);
		values.put(COLUMN_NAME_IS_DELETED,1);
                return db.update(
                    getTableName(),
				    values,
				    COLUMN_NAME_USER_ID + " = ? and "+
				    _ID+" = ?",
					new String[] { String.valueOf(userId),String.valueOf(noteId) });
	}
        
        public static String getNotesFolder(Context c) {
            // Builds an app-specific path on external storage from the package name and creates
            // any missing directories before returning it.
            File notesFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + c.getPackageName() + "/files/rb_notes");
            if (!notesFolder.exists()) notesFolder.mkdirs();
            return notesFolder.getAbsolutePath();
        }
}
