/*
 * Keeps one SQLite row per app id in resource.db, through a single process-wide instance. Every
 * public method goes through db(), which opens the database lazily on AppFramework's current
 * application context, so AppFramework.init must have run first. Reads turn rows into ResDbInfo
 * with read(), whose column indexes follow the order of COLUMNS. Writes either replace a whole row
 * or change the signature alone.
 */
package com.welvavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.AppFramework;
import com.welvavan.module.ResDbInfo;

import java.util.ArrayList;
import java.util.List;

/** The records of downloaded games, one per app id. */
public class ResourceDbManager {
    private static final ResourceDbManager instance = new ResourceDbManager();

    private static final String TABLE = "resource";
    /**
     * The order matters: read() takes values by position, so a column moved here must move there
     * too.
     */
    private static final String[] COLUMNS = {"appid", "apptitle", "packname", "versionCode", "downloadUrl",
            "downloadingUrl", "signature", "runType", "virtualAppName", "reserve2"};

    private DbHelper helper;
    private Context helperContext;

    public static ResourceDbManager getInstance() {
        return instance;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1. Raising it calls onUpgrade, which leaves the table as it is.
            super(context, "resource.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // appid is the INTEGER PRIMARY KEY, so it is unique and is the row id; the replace in
            // update relies on that.
            db.execSQL("CREATE TABLE " + TABLE + " (appid INTEGER PRIMARY KEY, apptitle TEXT, packname TEXT,"
                    + " versionCode INTEGER, downloadUrl TEXT, downloadingUrl TEXT, signature TEXT,"
                    + " runType INTEGER, virtualAppName TEXT, reserve2 INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Opened on the app's current context, and opened again when that context changes. */
    private synchronized SQLiteDatabase db() {
        Context context = AppFramework.getInstance().getAppContext();
        // Contexts are compared by identity. A different context object closes the old helper and
        // opens a new one, and the synchronized method keeps two threads from building two
        // helpers.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(context);
            helperContext = context;
        }
        // On the first call this creates the database file and runs onCreate.
        return helper.getWritableDatabase();
    }

    /** Every game record. */
    public List<ResDbInfo> getInstallList() {
        List<ResDbInfo> list = new ArrayList<>();
        // There is no selection and no ordering, so rows come in whatever order SQLite returns
        // them; an empty table gives an empty list.
        Cursor cursor = db().query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public ResDbInfo getRecord(long appId) {
        Cursor cursor = db().query(TABLE, COLUMNS, "appid = ?", new String[]{String.valueOf(appId)}, null, null, null);
        try {
            // Returns null when no row has this app id; appid is unique, so at most one row
            // matches.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Writes the record, adding it when the app id has none yet. */
    public void update(ResDbInfo info) {
        ContentValues values = new ContentValues();
        values.put("appid", info.appid);
        values.put("apptitle", info.apptitle);
        values.put("packname", info.packname);
        values.put("versionCode", info.versionCode);
        values.put("downloadUrl", info.downloadUrl);
        values.put("downloadingUrl", info.downloadingUrl);
        values.put("signature", info.signature);
        values.put("runType", info.runType);
        values.put("virtualAppName", info.virtualAppName);
        values.put("reserve2", info.reserve2);
        // CONFLICT_REPLACE deletes any old row with this appid and inserts the new one, so every
        // column is overwritten, including with nulls from info.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateSignature(long appid, String signature) {
        ContentValues values = new ContentValues();
        values.put("signature", signature);
        // Only the signature changes. When no row has this appid, nothing is written and no row is
        // added.
        db().update(TABLE, values, "appid = ?", new String[]{String.valueOf(appid)});
    }

    private static ResDbInfo read(Cursor cursor) {
        ResDbInfo info = new ResDbInfo();
        // These indexes must match the positions in COLUMNS.
        info.appid = cursor.getLong(0);
        info.apptitle = cursor.getString(1);
        info.packname = cursor.getString(2);
        info.versionCode = cursor.getInt(3);
        info.downloadUrl = cursor.getString(4);
        info.downloadingUrl = cursor.getString(5);
        info.signature = cursor.getString(6);
        info.runType = cursor.getInt(7);
        info.virtualAppName = cursor.getString(8);
        info.reserve2 = cursor.getInt(9);
        return info;
    }
}
