/*
 * Records which app each saved image path came from, in one SQLite table. The singleton reaches
 * the table through db(), which builds the SQLiteOpenHelper on first use and builds it again if
 * the app context object changes. Each public method then runs a single statement or query on the
 * writable database.
 */
package com.welvavan.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.AppFramework;

import java.util.HashMap;
import java.util.Map;

/** The app's own records on the device: the app each saved screenshot was taken in. */
public class HlxDatabase {
    /**
     * Eager singleton; the database file is opened only when db() is first called.
     */
    private static final HlxDatabase instance = new HlxDatabase();
    private static final String TABLE = "image_source";

    private DbHelper helper;
    private Context helperContext;

    public static HlxDatabase getInstance() {
        return instance;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; changing the number runs the empty onUpgrade, which leaves the
            // table as it is.
            super(context, "hlx.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // path is the primary key, so there is at most one row per image.
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, app TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Opened on the app's current context, and opened again when that context changes. */
    private synchronized SQLiteDatabase db() {
        Context context = AppFramework.getInstance().getAppContext();
        // Identity comparison: a different Context object, even for the same app, closes the old
        // helper and opens a new one.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(context);
            helperContext = context;
        }
        // Opens or creates the database file on first call and throws SQLiteException if it cannot
        // be opened.
        return helper.getWritableDatabase();
    }

    public void addImageSource(String app, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("path", imagePath);
        values.put("app", app);
        // CONFLICT_REPLACE: saving a path already stored replaces its app instead of failing on
        // the primary key.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteImageSource(String imagePath) {
        // Deleting a path that is not stored removes nothing and does not fail.
        db().delete(TABLE, "path = ?", new String[]{imagePath});
    }

    public void clearImageSources() {
        db().delete(TABLE, null, null);
    }

    /** Image path to the app it was taken in. */
    public Map<String, String> getImageSources() {
        Map<String, String> sources = new HashMap<>();
        // Reads every row; a null app stays a null value in the map.
        Cursor cursor = db().query(TABLE, new String[]{"path", "app"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                sources.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return sources;
    }
}
