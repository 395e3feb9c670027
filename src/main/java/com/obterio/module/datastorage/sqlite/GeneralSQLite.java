/*
 * Keeps a score for each tour and stop pair and a set of ride book stops per tour in one SQLite
 * database, which SQLiteOpenHelper opens on demand. The two table classes supply table and column
 * names and the CREATE statements. onCreate builds both tables, and onUpgrade adds the ride book
 * table when the target version is 2. Each method opens the database itself and closes its cursor
 * before returning, so callers need nothing beyond the constructor.
 */
package com.obterio.module.datastorage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GeneralSQLite extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose switch handles only a target
     * version of 2; any other value runs no statements.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "generalStorage.db";

    private final Context mContext;

    public GeneralSQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ScoreEntry.SQL_CREATE_ENTRIES);
        db.execSQL(RideBookEntry.SQL_CREATE_ENTRIES);
    }

    /**
     * The switch looks only at the target version; moving to 2 creates the ride_book table and
     * leaves the score table and its rows untouched.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 2:
                db.execSQL(RideBookEntry.SQL_CREATE_ENTRIES);
            break;
        }
    }

    public void addRideBookEntry(String tourId, String stopId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Checks for an existing row first, because the primary key on tour and stop rejects a
        // second insert of the same pair; calling this twice for ("t1", "s3") leaves one row.
        Cursor c = db.query(
                RideBookEntry.TABLE_NAME,
                null,
                RideBookEntry.COLUMN_NAME_STOP_ID + " = ? and "
                        + RideBookEntry.COLUMN_NAME_TOUR_ID + " = ?",
                new String[] {
                        stopId,
                        tourId,
                },
                null, null, null
        );

        boolean hasEntry = c.getCount() > 0;
        c.close();

        if (!hasEntry) {
            ContentValues values = new ContentValues();
            values.put(RideBookEntry.COLUMN_NAME_STOP_ID, stopId);
            values.put(RideBookEntry.COLUMN_NAME_TOUR_ID, tourId);

            db.insert(
                    RideBookEntry.TABLE_NAME,
                    null,
                    values
            );
        }
    }

    /**
     * Deleting a pair that is not stored removes nothing and raises no error.
     */
    public void removeRideBookEntry(String tourId, String stopId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                RideBookEntry.TABLE_NAME,
                RideBookEntry.COLUMN_NAME_STOP_ID + " = ? and "
                        + RideBookEntry.COLUMN_NAME_TOUR_ID + " = ?",
                new String[] {
                        stopId,
                        tourId,
                }
        );
    }

    /**
     * Counts rows across every tour, not just one.
     */
    public int getRideBookEntryCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(
                "select count(*) from " + RideBookEntry.TABLE_NAME,
                null
        );

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        return count;
    }

    /**
     * Returns an empty list when the tour has no stops; rows come back in whatever order SQLite
     * yields, since no ORDER BY is given.
     */
    public List<String> getRideBookStopsFor(String tourId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(
                RideBookEntry.TABLE_NAME,
                new String[] {
                        RideBookEntry.COLUMN_NAME_STOP_ID,
                },
                RideBookEntry.COLUMN_NAME_TOUR_ID + " = ?",
                new String[] {
                        tourId,
                },
                null, null, null
        );

        List<String> result = new ArrayList<String>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                result.add(c.getString(c.getColumnIndex(RideBookEntry.COLUMN_NAME_STOP_ID)));
            } while(c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * Returns null, not 0, when no row exists for the pair, so callers can tell a stop without a
     * score from a score of zero.
     */
    public Integer getScoreFor(String tourId, String stopId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(
                ScoreEntry.TABLE_NAME,
                new String[] {
                        ScoreEntry.COLUMN_NAME_SCORE,
                },
                ScoreEntry.COLUMN_NAME_STOP_ID + " = ? and "
                        + ScoreEntry.COLUMN_NAME_TOUR_ID + " = ?",
                new String[] {
                        stopId,
                        tourId,
                },
                null, null, null
        );

        Integer result = null;
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex(ScoreEntry.COLUMN_NAME_SCORE));
        }

        c.close();
        return result;
    }

    /**
     * Plain insert: because tour and stop form the primary key, a second call for the same pair
     * fails and insert() returns -1, so the first stored score stays.
     */
    public void setScoreFor(
            String tourId,
            String stopId,
            int score
    ) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ScoreEntry.COLUMN_NAME_STOP_ID, stopId);
        values.put(ScoreEntry.COLUMN_NAME_TOUR_ID, tourId);
        values.put(ScoreEntry.COLUMN_NAME_SCORE, score);

        db.insert(
                ScoreEntry.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Empties both tables but keeps them, so the schema and version are unchanged.
     */
    public void clearAll() {
        getWritableDatabase().delete(
                ScoreEntry.TABLE_NAME,
                null,
                null
        );
        getWritableDatabase().delete(
                RideBookEntry.TABLE_NAME,
                null,
                null
        );
    }

    /**
     * A sum query always yields one row, so moveToFirst succeeds even on an empty table, where the
     * sum is NULL. With scores 10 and 25 stored the result is 35.
     */
    public int getTotalScore() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(
                "select sum(" + ScoreEntry.COLUMN_NAME_SCORE + ") from " + ScoreEntry.TABLE_NAME,
                null
        );

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        return count;
    }

    /**
     * Same sum limited to one tour; String.valueOf turns a null tourId into the text "null", which
     * is then matched like any other id.
     */
    public int getTotalScore(String tourId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(
                "select sum(" + ScoreEntry.COLUMN_NAME_SCORE + ")"
                        + " from " + ScoreEntry.TABLE_NAME
                        + " where " + ScoreEntry.COLUMN_NAME_TOUR_ID + " = ?",
                new String[] {
                        String.valueOf(tourId),
                }
        );

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        return count;
    }
}
