/*
 * Keeps a local SQLite index of tours and their stops, so stops from every stored tour can be
 * listed and looked up without opening each tour file. addTour inserts a tour row and returns its
 * local row id, which must then be passed to addStop for each of that tour's stops. removeTour
 * deletes by that same local id, stops first and then the tour. Reads either build light Stop
 * objects from the stops table or join stops to tours to find the owning tour's wz_id or local
 * file path. StopData wraps a single stops row for its image path and position.
 */
package com.obterio.calvaza.application.template.data.providers.allStops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Pair;

import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;
import java.util.List;

/**
 * Database se rapportant aux données des stops contenus dans toutes les tournées.
 */
public class AllStopSQLite extends SQLiteOpenHelper {
  // If you change the database schema, you must increment the database version.
  public static final int DATABASE_VERSION = 1;

  public static final String DATABASE_NAME = "allStops.db";

  /* Inner class that defines tours SQL table info */
  public static abstract class TourEntry implements BaseColumns {
    public static final String TABLE_NAME = "tours";
    /**
     * Holds the tour id taken from Tour.getId(), which is distinct from the local _ID row key that
     * stop rows point to.
     */
    public static final String COLUMN_NAME_ENTRY_ID = "wz_id";
    /**
     * Path of the tour file on the device, which getTourMLPathFor returns.
     */
    public static final String COLUMN_NAME_TOURML_PATH = "local_tourml_path";

    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_NAME + " (" +
            _ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME_ENTRY_ID + " TEXT" + ", " +
            COLUMN_NAME_TOURML_PATH + " TEXT" +
            ")";
  }

  /* Inner class that defines stops SQL table info */
  public static abstract class StopEntry implements BaseColumns {
    public static final String TABLE_NAME = "stops";
    /**
     * Stop id from Stop.getId(). The schema does not make it unique, so the same stop id can be
     * stored under several tours.
     */
    public static final String COLUMN_NAME_ENTRY_ID = "wz_id";
    /**
     * Holds the local _ID of the owning tours row, meaning the value returned by addTour and not
     * the tour's wz_id.
     */
    public static final String COLUMN_NAME_TOUR_ID = "tour_id";
    public static final String COLUMN_NAME_STOP_NAME = "name";
    public static final String COLUMN_NAME_IMAGE_PATH = "image_path";
    /**
     * Raw text of the stop's tags/tags property, stored as one string. It stays null when the stop
     * has no such property.
     */
    public static final String COLUMN_NAME_TAGS = "tags";
    /**
     * These two columns may instead hold a stop's x and y values; see addStopPosition.
     */
    public static final String COLUMN_NAME_LATITUDE = "latitude";
    public static final String COLUMN_NAME_LONGITUDE = "longitude";

    /**
     * The foreign key ties each stop to a tour row by local id. removeTour deletes the stop rows
     * before the tour row.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_NAME + " (" +
            _ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME_ENTRY_ID + " TEXT" + ", " +
            COLUMN_NAME_TOUR_ID + " INTEGER" + ", " +
            COLUMN_NAME_STOP_NAME + " TEXT" + ", " +
            COLUMN_NAME_IMAGE_PATH + " TEXT" + "," +
            COLUMN_NAME_TAGS + " TEXT" + "," +
            COLUMN_NAME_LATITUDE + " DOUBLE" + "," +
            COLUMN_NAME_LONGITUDE + " DOUBLE" + "," +
            "FOREIGN KEY(" + COLUMN_NAME_TOUR_ID + ") REFERENCES " + TourEntry.TABLE_NAME + "(" + _ID + ")" +
            ")";
  }

  private final Context mContext;
  private final WZData mWZData;

  public AllStopSQLite(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.mContext = context;
    this.mWZData = WZData.with(context);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only when the database file is first created, so both tables start empty.
    db.execSQL(TourEntry.SQL_CREATE_ENTRIES);
    db.execSQL(StopEntry.SQL_CREATE_ENTRIES);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Returns one light Stop per stops row, across all tours and in no set order. Each carries only
   * the id, the name stored at insert time as its title, and the tags text as a tags/tags
   * property; image and position are left out. A stop stored under two tours appears twice, and an
   * empty table gives an empty list.
   */
  public ArrayList<Stop> getAllLightStop() {
    ArrayList<Stop> stops = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query(StopEntry.TABLE_NAME,
        null,                   // columns to return
        null, // The columns for the WHERE clause
        null, // The values for the WHERE clause
        null,                   // don't group the rows
        null,                   // don't filter by row groups
        null                    // The sort order
    );

    // moveToFirst returns false on an empty cursor, so the do-while never reads a row that does
    // not exist.
    if (cursor.moveToFirst()) {
      do {
        String id = cursor.getString(cursor.getColumnIndex(StopEntry.COLUMN_NAME_ENTRY_ID));
        String name = cursor.getString(cursor.getColumnIndex(StopEntry.COLUMN_NAME_STOP_NAME));
        String tags = cursor.getString(cursor.getColumnIndex(StopEntry.COLUMN_NAME_TAGS));
        Stop stop = new Stop();
        stop.setId(id);
        stop.addTitle(name);
        // The tags column is null when the stop had no tags property at insert, and that null is
        // passed to addProperty as is.
        stop.addProperty(tags, "tags", "tags");
        stops.add(stop);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return stops;
  }

  /**
   * Takes the local row id returned by addTour, not the wz_id. Stop rows go first so none is left
   * pointing at a removed tour. An id that matches nothing deletes nothing.
   */
  public void removeTour(long localTourId) {
    List<Long> localIds = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();

    db.delete(StopEntry.TABLE_NAME,
        StopEntry.COLUMN_NAME_TOUR_ID + " = ?",
        new String[]{String.valueOf(localTourId)});
    db.delete(TourEntry.TABLE_NAME,
        TourEntry._ID + " = ?",
        new String[]{String.valueOf(localTourId)});
  }

  /**
   * Each pair is (Calvaza id, local row id). The local id is the one removeTour and addStop expect.
   */
  public List<Pair<String, Long>> getAllTourIds() {
    ArrayList<Pair<String, Long>> ids = new ArrayList<Pair<String, Long>>();
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query(TourEntry.TABLE_NAME,
        null,                   // columns to return
        null, // The columns for the WHERE clause
        null, // The values for the WHERE clause
        null,                   // don't group the rows
        null,                   // don't filter by row groups
        null                    // The sort order
    );

    if (cursor.moveToFirst()) {
      do {
        String idWZ = cursor.getString(cursor.getColumnIndex(TourEntry.COLUMN_NAME_ENTRY_ID));
        long idLocal = cursor.getLong(cursor.getColumnIndex(TourEntry._ID));
        ids.add(new Pair<>(idWZ, idLocal));
      } while (cursor.moveToNext());
    }
    cursor.close();
    return ids;
  }

  /**
   * Returns the Calvaza id of the tour holding this stop, not its local row id. If the stop id is
   * stored under several tours, only the first row found is used. Returns null when there is none.
   */
  public String getTourIdOf(Stop stop) {
    String idToReturn = null;

    SQLiteDatabase db = getReadableDatabase();
    // Joins tours and stops on the local tour id. The stop id is bound as a query argument rather
    // than concatenated into the SQL.
    Cursor cursor = db.rawQuery("Select t." + TourEntry.COLUMN_NAME_ENTRY_ID +
            " FROM " + TourEntry.TABLE_NAME + " t, " + StopEntry.TABLE_NAME + " s where t." + TourEntry._ID +
            " = s." + StopEntry.COLUMN_NAME_TOUR_ID + " and s." + StopEntry.COLUMN_NAME_ENTRY_ID + " = ?",
        new String[]{stop.getId()});
    if (cursor.moveToFirst()) {
      idToReturn = cursor.getString(0);
    }
    cursor.close();
    return idToReturn;
  }

  /**
   * Returns the first stops row with this stop id, wrapped as StopData, or null when no row
   * matches. When the id is duplicated across tours, the query does not fix which row comes first.
   */
  public StopData getStopDataFor(Stop stop) {
    StopData stopData = null;

    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query(StopEntry.TABLE_NAME,
        null,                   // columns to return
        StopEntry.COLUMN_NAME_ENTRY_ID + " = ?", // The columns for the WHERE clause
        new String[]{stop.getId()}, // The values for the WHERE clause
        null,                   // don't group the rows
        null,                   // don't filter by row groups
        null                    // The sort order
    );

    if (cursor.moveToFirst()) {
      stopData = new StopData(cursor);
    }

    cursor.close();
    return stopData;
  }

  /**
   * Uses the same join as getTourIdOf but returns the owning tour's file path. Gives null when the
   * stop is not stored or the stored path is null.
   */
  public String getTourMLPathFor(Stop stop) {
    String pathToTourML = null;

    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select t." + TourEntry.COLUMN_NAME_TOURML_PATH + " from " + TourEntry.TABLE_NAME + " t, " + StopEntry.TABLE_NAME + " s where " +
            "t." + TourEntry._ID + " = s." + StopEntry.COLUMN_NAME_TOUR_ID + " and " +
            "s." + StopEntry.COLUMN_NAME_ENTRY_ID + " = ?",
        new String[]{stop.getId()});
    if (cursor.moveToFirst()) {
      pathToTourML = cursor.getString(0);
    }

    cursor.close();
    return pathToTourML;
  }

  /**
   * Inserts one tour row and returns its new local _ID, or -1 when SQLiteDatabase.insert reports a
   * failure. Pass the returned id to addStop for the tour's stops. Nothing here prevents the same
   * wz_id from being added twice.
   */
  public long addTour(Tour tour, String localTourmlPath) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(TourEntry.COLUMN_NAME_ENTRY_ID, tour.getId());
    values.put(TourEntry.COLUMN_NAME_TOURML_PATH, localTourmlPath);
    return db.insert(TourEntry.TABLE_NAME, null, values);
  }

  /**
   * tourId must be the local id from addTour. The name is the stop's title in the current
   * language, and getTitle must return non-null because getText is called on it directly. Tags are
   * written only when the tags/tags property exists.
   */
  public void addStop(Stop stop, long tourId, String imagePath) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(StopEntry.COLUMN_NAME_ENTRY_ID, stop.getId());
    values.put(StopEntry.COLUMN_NAME_TOUR_ID, tourId);
    values.put(StopEntry.COLUMN_NAME_STOP_NAME, stop.getTitle(I18N.getCurrentLanguage(mContext)).getText());
    values.put(StopEntry.COLUMN_NAME_IMAGE_PATH, imagePath);
    Property prop = mWZData.getPropertyByName(stop, "tags", "tags");
    if (prop != null) {
      values.put(StopEntry.COLUMN_NAME_TAGS, prop.getText());
    }
    // Coordinates are added to the same values before the insert, so the row is written once with
    // its position.
    addStopPosition(values, stop);
    db.insert(StopEntry.TABLE_NAME, null, values);
  }

  /**
   * Prefers the geoloc latitude and longitude properties. Only when either one is absent does it
   * fall back to geoloc x and y, written to the latitude and longitude columns in that order. Both
   * values of a pair must exist, or neither column is set. Non-numeric text makes
   * Double.parseDouble throw NumberFormatException, which leaves addStop before its insert. For
   * example, latitude "48.85" and longitude "2.35" are stored as 48.85 and 2.35.
   */
  private void addStopPosition(ContentValues values, Stop stop) {
    if (mWZData.getPropertyByName(stop, "geoloc", "latitude") != null && mWZData.getPropertyByName(stop, "geoloc", "longitude") != null) {
      Double latitude = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "latitude").getText());
      Double longitude = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "longitude").getText());
      values.put(StopEntry.COLUMN_NAME_LATITUDE, latitude);
      values.put(StopEntry.COLUMN_NAME_LONGITUDE, longitude);
    } else if (mWZData.getPropertyByName(stop, "geoloc", "x") != null && mWZData.getPropertyByName(stop, "geoloc", "y") != null) {
      Double x = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "x").getText());
      Double y = Double.parseDouble(mWZData.getPropertyByName(stop, "geoloc", "y").getText());
      values.put(StopEntry.COLUMN_NAME_LATITUDE, x);
      values.put(StopEntry.COLUMN_NAME_LONGITUDE, y);
    }
  }

  /**
   * True when the stops table has at least one row across all tours. Tours that have no stops do
   * not count.
   */
  public boolean hasData() {
    boolean hasData = false;
    SQLiteDatabase db = this.getReadableDatabase();
    String countQuery = "select count(*) from " + StopEntry.TABLE_NAME;
    Cursor cursor = db.rawQuery(countQuery, null);
    // count(*) always yields exactly one row, so moveToFirst needs no check here.
    cursor.moveToFirst();
    if (cursor.getInt(0) == 0) {
      cursor.close();
    } else {
      cursor.close();
      hasData = true;
    }
    return hasData;
  }

  /**
   * Read-only snapshot of one stops row. Only getStopDataFor builds it, from a cursor already
   * placed on that row.
   */
  public static class StopData {
    private final String mStopId;
    private final double mLongitude;
    private final double mLatitude;
    private final String mImagePath;

    /**
     * Reads columns by name, so the cursor must include all of them, as the select-all query in
     * getStopDataFor does.
     */
    private StopData(Cursor c) {
      this.mStopId = c.getString(c.getColumnIndex(StopEntry.COLUMN_NAME_ENTRY_ID));
      this.mImagePath = c.getString(c.getColumnIndex(StopEntry.COLUMN_NAME_IMAGE_PATH));
      this.mLongitude = c.getDouble(c.getColumnIndex(StopEntry.COLUMN_NAME_LONGITUDE));
      this.mLatitude = c.getDouble(c.getColumnIndex(StopEntry.COLUMN_NAME_LATITUDE));
    }

    public String getImagePath() {
      return mImagePath;
    }

    /**
     * True only when both stored values are non-zero. For example, 48.85 and 0.0 gives false.
     */
    public boolean isLocalizable() {
      return (mLongitude != 0) && (mLatitude != 0);
    }

    /**
     * Returns {latitude, longitude} in that order, or null when isLocalizable is false. For rows
     * filled from x and y, index 0 holds x.
     */
    public double[] getPosition() {
      if (isLocalizable()) {
        return new double[]{mLatitude, mLongitude};
      } else {
        return null;
      }
    }

    public String getStopId() {
      return mStopId;
    }
  }
}
