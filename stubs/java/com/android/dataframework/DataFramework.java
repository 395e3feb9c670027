/*
 * Stand-in for DataFramework (com.android.dataframework), which no registry serves.
 * A small working replacement over android.database.sqlite: open() reads the schema from the
 * app's res/xml/tables.xml (<database name version><table name><field name type/></table></database>;
 * every table also gets an "_id" INTEGER PRIMARY KEY), creates the tables in a SQLite database of
 * that name (dropping and re-creating them when the version changes), and serves rows as Entity.
 */
package com.android.dataframework;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataFramework {

    static final String ID = "_id";

    private static DataFramework instance = null;

    private SQLiteOpenHelper mHelper = null;
    private SQLiteDatabase mDB = null;
    /** table name -> (field name -> SQLite type) */
    private final LinkedHashMap<String, LinkedHashMap<String, String>> mTables = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    public static synchronized DataFramework getInstance() {
        if (instance == null) {
            instance = new DataFramework();
        }
        return instance;
    }

    /**
     * @param pkg package whose res/xml/tables.xml holds the schema
     */
    public synchronized void open(Context context, String pkg) throws XmlPullParserException, IOException {
        if (mDB != null && mDB.isOpen()) {
            return;
        }
        int xmlId = context.getResources().getIdentifier("tables", "xml", pkg);
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        String dbName = pkg + ".db";
        int version = 1;
        mTables.clear();
        LinkedHashMap<String, String> fields = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("database".equals(parser.getName())) {
                    if (parser.getAttributeValue(null, "name") != null) {
                        dbName = parser.getAttributeValue(null, "name");
                    }
                    if (parser.getAttributeValue(null, "version") != null) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "version"));
                    }
                } else if ("table".equals(parser.getName())) {
                    fields = new LinkedHashMap<String, String>();
                    mTables.put(parser.getAttributeValue(null, "name"), fields);
                } else if ("field".equals(parser.getName()) && fields != null) {
                    String type = parser.getAttributeValue(null, "type");
                    fields.put(parser.getAttributeValue(null, "name"), type == null ? "text" : type);
                }
            }
        } finally {
            parser.close();
        }
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String table : mTables.keySet()) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
                createTables(db);
            }
        };
        mDB = mHelper.getWritableDatabase();
    }

    private void createTables(SQLiteDatabase db) {
        for (String table : mTables.keySet()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (java.util.Map.Entry<String, String> field : mTables.get(table).entrySet()) {
                sql.append(", ").append(field.getKey()).append(' ').append(field.getValue());
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    public synchronized void close() {
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = null;
        mDB = null;
    }

    public SQLiteDatabase getDB() {
        return mDB;
    }

    public void emptyTable(String table) {
        mDB.delete(table, null, null);
    }

    public ArrayList<Entity> getEntityList(String table, String where, String order) {
        ArrayList<Entity> list = new ArrayList<Entity>();
        Cursor cursor = mDB.query(table, null, where, null, null, null, order);
        try {
            while (cursor.moveToNext()) {
                list.add(new Entity(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
