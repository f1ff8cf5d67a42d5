/*
 * Reads and writes one stats row per id in mstable2 of ms.db. A row holds seven long values in
 * mscol4 to mscol10 and a history list stored as JSON text in mscol11. saveRecord only updates
 * rows that already exist, so a row must exist for an id before loadRecord returns its data.
 */
package com.belrorex.memospeed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.database.helper.DatabaseOpenHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class StatsDatabase extends DatabaseOpenHelper {
    public StatsDatabase(Context context) {
        super(context, "ms.db",null, 1);
    }

    /**
     * Returns [stats, history]. With no matching row, stats is four zeros and history null;
     * otherwise stats has seven entries, in column order mscol4 to mscol10.
     */
    public List loadRecord(int id) {
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String[] projection = {
                "mscol4",
                "mscol5",
                "mscol6",
                "mscol7",
                "mscol8",
                "mscol9",
                "mscol10",
                "mscol11"
        };


        sqLiteQueryBuilder.setTables("mstable2");
        // The id is joined into the selection, and only the first matching row is read.
        Cursor cursor = sqLiteQueryBuilder.query(
                db,
                projection,
                "mscol1" + "=" + id,
                null,
                null,
                null,
                null,
                null
        );

        long[] stats = new long[4];
        long[] history = null;

        if(cursor.getCount()!=0) {
            cursor.moveToPosition(0);
            stats = new long[7];
            // Each column is read in its own try, so one failure leaves that entry 0 and the
            // remaining columns are still read.
            try {
                stats[0] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol4"));
            } catch (Exception e) {

            }
            try {
                stats[1] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol5"));
            } catch (Exception e) {

            }
            try {
                stats[2] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol6"));
            } catch (Exception e) {

            }
            try {
                stats[3] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol7"));
            } catch (Exception e) {
                ;
            }
            try {
                stats[4] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol8"));
            } catch (Exception e) {

            }
            try {
                stats[5] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol9"));
            } catch (Exception e) {

            }
            try {
                stats[6] = cursor.getLong(cursor.getColumnIndexOrThrow("mscol10"));
            } catch (Exception e) {

            }
            try {
                // mscol11 holds a JSON array of longs; null or malformed text yields a null
                // history.
                String rawArray = cursor.getString(cursor.getColumnIndexOrThrow("mscol11"));
                JSONArray jsonArray = new JSONArray(rawArray);
                history = new long[jsonArray.length()];
                // Reading stops at the first unreadable entry; the rest stay 0
                try {
                    for (int i = 0; i < history.length; i++) {
                        history[i] = jsonArray.getLong(i);
                    }
                } catch (Exception e) {

                }
            } catch (Exception e) {
                history = null;
            }
        }else {
            history = null;
        }
        cursor.close();

        return Arrays.asList(stats,history);
    }

    /**
     * A zero argument is left out of the update, so 0 means keep the stored value and no column
     * can be set back to 0 here; a null history likewise leaves mscol11 unchanged.
     */
    public void saveRecord(int id, long best,long communityAverage,long communityBest,long communityAttempts,long attempts,long successes, long averageSuccess,long[] history) {
        SQLiteDatabase db = getWritableDatabase();


        ContentValues values = new ContentValues();
        if(best!=0){
            values.put("mscol4", best);
        }
        if(communityAverage!=0){
            values.put("mscol5", communityAverage);
        }
        if(communityBest!=0){
            values.put("mscol6", communityBest);
        }
        if(communityAttempts!=0){
            values.put("mscol7", communityAttempts);
        }
        if(attempts!=0){
            values.put("mscol8", attempts);
        }
        if(successes!=0){
            values.put("mscol9", successes);
        }
        if(averageSuccess!=0){
            values.put("mscol10",averageSuccess);
        }


        if(history!=null){
            // Example: {5, 8, 13} gives count 2; the loop adds "5,8," and the last step adds "13",
            // giving "[5,8,13]". An empty array gives count -1 and "[]".
            int count = history.length-1;

            String rawArray ="[";
            for (int i = 0; i < count; i++) {
                rawArray = rawArray + history[i] + ",";
            }
            if (count >= 0) {
                rawArray = rawArray + history[count];
            }
            rawArray =  rawArray + "]";


            values.put("mscol11",rawArray);
        }

        // No row is inserted, so nothing is saved when no row has this id.
        db.update("mstable2",values,"mscol1" + "=" + id,null);

    }
}
