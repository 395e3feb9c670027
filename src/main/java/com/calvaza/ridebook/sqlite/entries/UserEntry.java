/*
 * Defines the local user table: its column names, the CREATE TABLE statement and a Row that reads
 * one user record from a cursor. Unlike the item tables, it does not extend RideBookItemEntry, so
 * it has none of the insert, query or count helpers.
 */
package com.calvaza.ridebook.sqlite.entries;

import android.database.Cursor;
import android.provider.BaseColumns;

public class UserEntry implements BaseColumns {

    
    
    public static final String TABLE_NAME = "ridebook_user";

    public static final String COLUMN_NAME_SERVER_ID = "server_id";
    public static final String COLUMN_NAME_EMAIL = "email";
    public static final String COLUMN_NAME_TOKEN="token";
    public static final String COLUMN_NAME_TOKEN_DURATION="token_duration";
    public static final String COLUMN_NAME_SUBTOKEN="subtoken";
    public static final String COLUMN_NAME_SUBTOKEN_DURATION="subtoken_duration";
    public static final String COLUMN_NAME_RIDEBOOK_ID="ridebook_id";
    public static final String COLUMN_NAME_LANG="lang";
    public static final String COLUMN_NAME_LAST_SYNC_FROM_SERVER = "last_sync_from_server";
    public static final String COLUMN_NAME_LAST_SYNC_TO_SERVER = "last_sync_to_server";
    public static final String COLUMN_NAME_HAS_MAIL_BEEN_SENT="has_mail_been_sent";
    
    /**
     * Durations and sync times are INTEGER columns read back as longs; has_mail_been_sent is an
     * INTEGER flag.
     */
    public static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_NAME + " (" +
        _ID+" INTEGER PRIMARY KEY,"+
        COLUMN_NAME_SERVER_ID + " TEXT, "+
        COLUMN_NAME_EMAIL+ " TEXT, "+
        COLUMN_NAME_TOKEN+ " TEXT, "+
        COLUMN_NAME_TOKEN_DURATION+ " INTEGER, "+
        COLUMN_NAME_SUBTOKEN+ " TEXT, "+
        COLUMN_NAME_SUBTOKEN_DURATION+ " INTEGER, "+
        COLUMN_NAME_RIDEBOOK_ID+ " TEXT, "+
        COLUMN_NAME_LANG+ " TEXT, "+
        COLUMN_NAME_LAST_SYNC_FROM_SERVER + " INTEGER, "+
        COLUMN_NAME_LAST_SYNC_TO_SERVER + " INTEGER, "+
        COLUMN_NAME_HAS_MAIL_BEEN_SENT + " INTEGER );";
    
    public static class Row {
    	
		/**
		 * Holds the local _ID primary key of the user row.
		 */
		private final long deviceId;
		private final String serverId;
		private final String email;
		private final String token;
		private final long tokenDuration;
		private final String subtoken;
		private final long subtokenDuration;
		private final String rideBookId;
		private final String lang;
		private final long lastSyncFromServer;
		private final long lastSyncToServer;
		private final boolean hasMailBeenSent;
		
		/**
		 * Reads each of the twelve columns of SQL_CREATE_ENTRIES by name, so the cursor must be
		 * positioned on a row that includes all of them.
		 */
		public Row(Cursor cursor) {
			deviceId = cursor.getLong(cursor.getColumnIndex(_ID));
			serverId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SERVER_ID));
			email = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
			token = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TOKEN));
			tokenDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOKEN_DURATION));
			subtoken = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SUBTOKEN));
			subtokenDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_SUBTOKEN_DURATION));
			rideBookId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RIDEBOOK_ID));
			lang = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LANG));
			lastSyncFromServer = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LAST_SYNC_FROM_SERVER));
			lastSyncToServer = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LAST_SYNC_TO_SERVER));
			// Only a stored 1 counts as sent; any other value reads as false.
			hasMailBeenSent =  cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HAS_MAIL_BEEN_SENT)) == 1;
		}

		public long getDeviceId() {
			return deviceId;
		}

		public long getLastSyncToServer() {
			return lastSyncToServer;
		}

		public String getEmail() {
			return email;
		}

	    public String getToken() {
			return token;
		}

		public String getSubtoken() {
			return subtoken;
		}

		public String getServerId() {
			return serverId;
		}

		public String getRideBookId() {
			return rideBookId;
		}
		
		public boolean hasMailBeenSent(){
			return hasMailBeenSent;
		}
	}

}
