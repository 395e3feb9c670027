/*
 * Names the score table and its columns and gives its CREATE statement; one integer score is kept
 * per tour and stop pair, the two ids together forming the primary key.
 */
package com.obterio.module.datastorage.sqlite;

import android.provider.BaseColumns;

public abstract class ScoreEntry implements BaseColumns {
    public static final String TABLE_NAME = "score";
    public static final String COLUMN_NAME_TOUR_ID = "tour_id";
    public static final String COLUMN_NAME_STOP_ID = "stop_id";
    public static final String COLUMN_NAME_SCORE = "score";

    public static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_NAME_TOUR_ID + " TEXT, "
                + COLUMN_NAME_STOP_ID + " TEXT, "
                + COLUMN_NAME_SCORE + " INTEGER,"
                + "PRIMARY KEY (" + COLUMN_NAME_TOUR_ID + ", " + COLUMN_NAME_STOP_ID + ")"
        + ");";
}
