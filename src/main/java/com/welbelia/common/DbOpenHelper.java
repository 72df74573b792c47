/*
 * Creates the single savedValues table the first time savedValues.db is opened at schema version
 * 1. Because upgrade does nothing, raising the version keeps the old table unchanged.
 */
package com.welbelia.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game's saved values. key is unique, so INSERT OR REPLACE replaces a stored value.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, "savedValues.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE savedValues (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
