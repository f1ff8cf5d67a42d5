/*
 * Writes one row of mstable1 keyed by mscol1: it updates the row with that id if one exists and
 * inserts a new row otherwise.
 */
package com.belrorex.memospeed.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class RecordUpserter {
    public static long upsert(SQLiteDatabase db, long id, String reps, String stats, byte[] rawArray){
        long rowId = 0;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String[] projection = {
                "0 _id",
                "mscol1",
                "mscol2"
        };

        sqLiteQueryBuilder.setTables("mstable1");
        // An existence check limited to one row; "0 _id" only supplies a constant _id column.
        Cursor cursor = sqLiteQueryBuilder.query(
                db,
                projection,
                "mscol1" + "=" + id,
                null,
                null,
                null,
                null,
                "1"
        );
        if (cursor.getCount() > 0){
            ContentValues values = new ContentValues();
            values.put("mscol1",id);
            values.put("mscol3",rawArray);
            values.put("mscol2",stats);
            values.put("mscol4",reps);
            // update returns the number of rows changed, while insert returns the new row id or
            // -1, so the returned value means different things on the two paths.
            rowId =  db.update("mstable1",values,"mscol1" + "=" + id,null);
        }else {
            ContentValues values = new ContentValues();
            values.put("mscol1",id);
            values.put("mscol3",rawArray);
            values.put("mscol2",stats);
            values.put("mscol4",reps);
            rowId = db.insert("mstable1",null, values);
        }
        // The cursor is closed after the write on both paths.
        cursor.close();

        return rowId;
    }

}
