/*
 * Loads a stored ad on whatever thread runs it. It reads the image blob and the URL-decoded link
 * from mstable1, either for adId or from a random row, then posts an AdImageUpdater to the
 * handler. If no image is found, it clears the kxdts preference flag instead.
 */
package com.belrorex.memospeed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.LinearLayout;

import com.belrorex.memospeed.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class AdLoadTask implements Runnable {
	final long adId;
	final Handler handler;
	final Context context;
	final LinearLayout layout;
	
	AdLoadTask(long adId_p, Handler handler_p, Context context_p, LinearLayout layout_p) {
		adId = adId_p;
		handler = handler_p;
		context = context_p;
		layout = layout_p;
	}

	@Override
	public void run() {
		final SQLiteDatabase db = ServerSync.dbHelper.getReadableDatabase();
		
		boolean success = false;
		Cursor c;
		byte[] image = null;
		String link = null;
		
		// A negative id, such as -1, skips the direct lookup and goes straight to the random pick.
		if(adId >= 0) {
			c = db.rawQuery("SELECT mscol3,mscol4 FROM mstable1 WHERE mscol1=" + adId,
					null);
			
			if(c.getCount() > 0) {
				c.moveToFirst();
					
				try {
					link = URLDecoder.decode(c.getString(c.getColumnIndexOrThrow("mscol4")), "UTF-8");
					image = c.getBlob(c.getColumnIndexOrThrow("mscol3"));
					success = true;
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			c.close();
		}
		
		// This also runs when adId matched no row or its link failed to decode, so a random row is
		// used if the table has any.
		if(!success) {
			c = db.rawQuery("SELECT mscol3,mscol4 FROM mstable1 Order BY RANDOM() LIMIT 1",
					null);
					
			if(c.getCount() > 0) {
				c.moveToFirst();
					
				try {
					link = URLDecoder.decode(c.getString(c.getColumnIndexOrThrow("mscol4")), "UTF-8");
					image = c.getBlob(c.getColumnIndexOrThrow("mscol3"));
					success = true;
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			c.close();
		}
		
		// A row whose blob is NULL leaves image null even though success is set, so that case also
		// counts as a failure.
		if(success && image != null) {
			handler.post(new AdImageUpdater(this, image, link));
		} else {
			final SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			preferences.edit().putBoolean("kxdts", false).commit();
		}
	}
}
