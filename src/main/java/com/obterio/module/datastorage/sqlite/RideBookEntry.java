/*
 * Names the ride_book table and its columns and gives its CREATE statement; tour and stop id
 * together form the primary key, so each pair is stored at most once.
 */
package com.obterio.module.datastorage.sqlite;

import android.provider.BaseColumns;

public abstract class RideBookEntry implements BaseColumns {
    public static final String TABLE_NAME = "ride_book";
    public static final String COLUMN_NAME_TOUR_ID = "tour_id";
    public static final String COLUMN_NAME_STOP_ID = "stop_id";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_NAME_TOUR_ID + " TEXT, "
                    + COLUMN_NAME_STOP_ID + " TEXT, "
                    + "PRIMARY KEY (" + COLUMN_NAME_TOUR_ID + ", " + COLUMN_NAME_STOP_ID + ")"
            + ");";
}
