/*
 * Stand-in for DataFramework's row (com.android.dataframework.Entity), which no registry serves.
 * A row of a table of DataFramework's database: values are kept and read back as strings (or
 * null); save() inserts a new row (id -1) or updates the row with its id.
 */
package com.android.dataframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

public class Entity {

    private final String mTable;
    private long mId = -1;
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    public Entity(String table) {
        mTable = table;
    }

    /** Loads the row with this id; values stay null when there is none. */
    public Entity(String table, long id) {
        mTable = table;
        mId = id;
        Cursor cursor = DataFramework.getInstance().getDB().query(table, null,
                DataFramework.ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                read(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    Entity(String table, Cursor cursor) {
        mTable = table;
        read(cursor);
    }

    private void read(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (DataFramework.ID.equals(cursor.getColumnName(i))) {
                mId = cursor.getLong(i);
            } else {
                mValues.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
    }

    public long getId() {
        return mId;
    }

    public void setValue(String field, Object value) {
        mValues.put(field, value == null ? null : String.valueOf(value));
    }

    public Object getValue(String field) {
        return mValues.get(field);
    }

    public boolean save() {
        ContentValues values = new ContentValues();
        for (String field : mValues.keySet()) {
            values.put(field, mValues.get(field));
        }
        if (mId == -1) {
            mId = DataFramework.getInstance().getDB().insert(mTable, null, values);
            return mId != -1;
        }
        return DataFramework.getInstance().getDB().update(mTable, values,
                DataFramework.ID + " = ?", new String[]{String.valueOf(mId)}) > 0;
    }

    public boolean delete() {
        return DataFramework.getInstance().getDB().delete(mTable,
                DataFramework.ID + " = ?", new String[]{String.valueOf(mId)}) > 0;
    }
}
