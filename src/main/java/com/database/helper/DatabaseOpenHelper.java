/*
 * onCreate runs only when the database file is first created: it makes both tables and seeds
 * mstable2 with one row per LevelTables key. Counters start at their default of 0 and mscol11 at
 * NULL. onUpgrade is empty, so a new version number keeps the existing tables and rows.
 */
package com.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrorex.memospeed.database.LevelTables;

/**
 * Creates ms.db: mstable1 holds the ads sent by the server, mstable2 one row of figures per game
 * key, made here since saving only updates rows.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mstable1 (mscol1 INTEGER PRIMARY KEY, mscol2 TEXT, mscol3 BLOB, mscol4 TEXT)");
        db.execSQL("CREATE TABLE mstable2 (mscol1 INTEGER PRIMARY KEY, mscol4 INTEGER DEFAULT 0,"
                + " mscol5 INTEGER DEFAULT 0, mscol6 INTEGER DEFAULT 0, mscol7 INTEGER DEFAULT 0,"
                + " mscol8 INTEGER DEFAULT 0, mscol9 INTEGER DEFAULT 0, mscol10 INTEGER DEFAULT 0, mscol11 TEXT)");
        int[][] tables = {LevelTables.getNumberGameKeys(), LevelTables.getLetterGameKeys(),
                LevelTables.getFruitGameKeys()};
        for (int[] keys : tables) {
            // count runs 5 to 20, because keys.length is 21 and the lower indices hold 0, so each
            // game gets 16 rows, e.g. 105 to 120 from getNumberGameKeys.
            for (int count = LevelTables.MIN_POSITIONS; count < keys.length; count++) {
                // The bases are 100 apart and the counts stay below 100, so every mscol1 is
                // distinct and the primary key never rejects an insert.
                db.execSQL("INSERT INTO mstable2 (mscol1) VALUES (?)", new Object[]{keys[count]});
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
