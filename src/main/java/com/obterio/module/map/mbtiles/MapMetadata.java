/*
 * Reads the metadata table of an MBTiles SQLite file and keeps the recognised entries (name,
 * description, attribution, version, zoom limits, center, bounds, template) in fields exposed
 * through getters. parseTileFile resolves the file, parseTile opens it, walks every metadata row
 * and passes each name/value pair to saveExtractMetaData, then closes the cursor and the database.
 * The database handle is state shared by these steps and is reset to null after each parse, so the
 * same instance can parse again. Entries missing from the file keep their earlier values, starting
 * from the field defaults.
 */
package com.obterio.module.map.mbtiles;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Log;

import com.obterio.module.map.R;

import java.io.File;
import java.util.Arrays;

import org.osmdroid.util.GeoPoint;

public class MapMetadata {

	private static final String TAG = MapMetadata.class.getCanonicalName();
	
	// Database
	private static final String TABLE_METADATA = "metadata";
	private static final String DATABASE_QUERY = "SELECT * FROM ";
	private static final String COLUMN_METADATA_NAME = "name";
	private static final String COLUMN_METADATA_VALUE = "value";
	
	// Metadata
	private static final String ROW_METADATA_NAME = "name";
	private static final String ROW_METADATA_DESCRIPTION = "description";
	private static final String ROW_METADATA_ATTRIBUTION = "attribution";
	private static final String ROW_METADATA_VERSION = "version";
	private static final String ROW_METADATA_ZOOM_MIN = "minzoom";
	private static final String ROW_METADATA_ZOOM_MAX = "maxzoom";
	private static final String ROW_METADATA_CENTER = "center";
	private static final String ROW_METADATA_BOUNDS = "bounds";
	private static final String ROW_METADATA_TEMPLATE = "template";
	
	private Activity activity = null;
	private SQLiteDatabase database = null;
	private File databaseFile = null;
	private String name = null;
	private String description = null;
	private String attribution = null;
	private String version = null;
	/**
	 * Parsing never sets this; only setInitialZoom changes it.
	 */
	private int initialZoom = 0;
	/**
	 * Used as-is when the file has no minzoom row; zoomMaximum works the same way for maxzoom.
	 */
	private int zoomMinimum = 6;
	private int zoomMaximum = 20;
	private GeoPoint center = null;
	/**
	 * Holds the raw comma-separated parts of the bounds row, not parsed into numbers.
	 */
	private String[] bounds = null;
	private String template = null;
	
	public MapMetadata(Activity activity) {
		setActivity(activity);
	}
	
	// Parsing

	public void parseTileFile(String databasePath) {
		// A null path keeps whatever file was set before, so an earlier file can be parsed again.
		if (databasePath != null) {
			setDatabaseFile(new File(databasePath));
		}
		try {
			if (getDatabaseFile() != null && getDatabaseFile().exists()) {
				parseTile();
			} else {
				Log.w(TAG, String.format(getActivity().getString(R.string.map_error_no_such_file), databasePath));
			}
		} finally {
			// Clearing the field here is what lets the next openDatabase call, which opens only
			// when the field is null, open a fresh handle.
			if (getDatabase() != null) {
				getDatabase().releaseReference();
				setDatabase(null);
			}
			// Runs after every attempt, including when the file did not exist.
			SQLiteDatabase.releaseMemory();
		}
	}
	
	private void parseTile() {
		// Open database
		if (openDatabase()) {
			Cursor metadataCursor = null;
			try {
				// Query database
				String databaseQuery = DATABASE_QUERY + TABLE_METADATA;
				metadataCursor = getDatabase().rawQuery(databaseQuery, null);
				// An empty metadata table fails this check, so no field changes.
				if (metadataCursor.moveToFirst()) {
					while (!metadataCursor.isAfterLast()) {
						String rowName = metadataCursor.getString(metadataCursor.getColumnIndex(COLUMN_METADATA_NAME));
						String rowValue = metadataCursor.getString(metadataCursor.getColumnIndex(COLUMN_METADATA_VALUE));
						// Save characteristics
						saveExtractMetaData(rowName, rowValue);
						// Next row
						metadataCursor.moveToNext();
					}
				}
			} catch (SQLiteDatabaseCorruptException e) {
				// Only corruption is caught; a NumberFormatException from a non-numeric zoom row
				// propagates, though the finally blocks still close the cursor and database.
				Log.e(TAG, e.getLocalizedMessage());
			} finally {
				if (metadataCursor != null) {
					metadataCursor.close();
				}
				// Close database
				closeDatabase();
			}
		} else {
			Log.w(TAG, "Couldn't open database");
		}
	}

	private void saveExtractMetaData(String rowName, String rowValue) {
		if (rowName.equals(ROW_METADATA_ATTRIBUTION)) {
			setAttribution(rowValue);
		} else if (rowName.equals(ROW_METADATA_BOUNDS)) {
			// For example "-10,40,5,50" becomes the four strings "-10", "40", "5", "50".
			setBounds(rowValue.split(","));
		} else if (rowName.equals(ROW_METADATA_CENTER)) {
			String[] centerData = rowValue.split(",");
			// The value is read as longitude first, then latitude, and any later parts are
			// ignored: "2.35,48.85,12" gives GeoPoint(48.85, 2.35).
			setCenter(new GeoPoint(Double.valueOf(centerData[1]), Double.valueOf(centerData[0])));
		} else if (rowName.equals(ROW_METADATA_DESCRIPTION)) {
			setDescription(rowValue);
		} else if (rowName.equals(ROW_METADATA_NAME)) {
			setName(rowValue);
		} else if (rowName.equals(ROW_METADATA_TEMPLATE)) {
			setTemplate(rowValue);
		} else if (rowName.equals(ROW_METADATA_VERSION)) {
			setVersion(rowValue);
		} else if (rowName.equals(ROW_METADATA_ZOOM_MAX)) {
			// A value such as "18" is parsed to the int 18; zoomMinimum below is parsed the same
			// way.
			setZoomMaximum(Integer.valueOf(rowValue));
		} else if (rowName.equals(ROW_METADATA_ZOOM_MIN)) {
			setZoomMinimum(Integer.valueOf(rowValue));
		} else {
			// The format string receives the unknown row name and its value, in that order.
			Log.w(TAG, String.format(getActivity().getString(R.string.map_error_no_such_row), rowName, rowValue));
		}
	}

	// Database

	private boolean openDatabase() {
		// Returns false without opening anything when a handle is already held.
		if (getDatabase() == null) {
			setDatabase(SQLiteDatabase.openDatabase(getDatabaseFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY));
			if (getDatabase().isOpen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when an open handle was closed by this call; parseTile ignores the result.
	 */
	private boolean closeDatabase() {
		if (getDatabase() != null) {
			if (getDatabase().isOpen()) {
				getDatabase().close();
				if (!getDatabase().isOpen()) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Getters & setters

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public File getDatabaseFile() {
		return databaseFile;
	}

	public void setDatabaseFile(File databaseFile) {
		this.databaseFile = databaseFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAttribution() {
		return attribution;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getZoomMinimum() {
		return zoomMinimum;
	}
	
	public int getInitialZoom() {
		return initialZoom;
	}

	public void setZoomMinimum(int zoomMinimum) {
		this.zoomMinimum = zoomMinimum;
	}

	public void setInitialZoom(int initialZoom) {
		this.initialZoom = initialZoom;
	}
	
	public int getZoomMaximum() {
		return zoomMaximum;
	}

	public void setZoomMaximum(int zoomMaximum) {
		this.zoomMaximum = zoomMaximum;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public String[] getBounds() {
		return bounds;
	}

	public void setBounds(String[] bounds) {
		this.bounds = bounds;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	@Override
	public String toString() {
		return "MapMetadata [activity=" + activity + ", database=" + database
				+ ", databaseFile=" + databaseFile + ", name=" + name
				+ ", description=" + description + ", attribution="
				+ attribution + ", version=" + version + ", zoomMinimum="
				+ zoomMinimum + ", zoomMaximum=" + zoomMaximum + ", center="
				+ center + ", bounds=" + Arrays.toString(bounds)
				+ ", template=" + template + "]";
	}

}
