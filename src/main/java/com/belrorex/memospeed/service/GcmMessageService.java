/*
 * Handles GCM messages that GcmReceiver forwards while holding a wake lock. The JSON in the
 * "flrix" extra is dispatched by its "eddja" value: 1 stores ad-related flags in the shared
 * preferences, and 2 posts a notification that opens SplashActivity. Storing flags can also queue
 * a server request through ServerSync. A JSONException only skips the action, and the wake lock is
 * still released at the end.
 */
package com.belrorex.memospeed.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorex.memospeed.R;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.game.SplashActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageService extends IntentService {

	public GcmMessageService() {
		super("GRService");
	}

	final public int notificationId = 1;
	private NotificationManager notificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging
	    												.getInstance(this);
	    String messageType = gcm.getMessageType(intent);
	    if (!extras.isEmpty()) { // has effect of unparcelling Bundle  
	        // Only regular messages are acted on; other GCM message types fall through to the
	        // wake-lock release.
	        if ("gcm".equals(messageType)) {  
				try {
					JSONObject data = new JSONObject(extras.getString("flrix"));
					int dataType = data.getInt("eddja");
					if (dataType == 1) {
						storeSettings(data);
					} else if (dataType == 2) {
						showNotification(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  
	    } 
		// Release the wake lock provided by the WakefulBroadcastReceiver.  
		GcmReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Every notification uses the same id, notificationId, so a new message replaces the one already shown
	 * instead of stacking.
	 */
	private void showNotification(JSONObject data) throws JSONException {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 and flags 0 mean repeated notifications reuse one PendingIntent to
		// SplashActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

		// "ottkm" fills the expanded text and "yhoza" the collapsed line. A missing key throws
		// before notify, so no notification is shown.
		final NotificationCompat.Builder b = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(data
								.getString("ottkm")))
				.setContentText(data.getString("yhoza"))
				.setAutoCancel(true);
		b.setContentIntent(contentIntent); 
		notificationManager.notify(notificationId, b.build());
	}
	
	/**
	 * Each value is committed on its own, so a JSONException on a later key leaves the earlier
	 * keys saved. "uqpar" records the receive time, which refreshAds uses to expire "kxdts" after
	 * one day.
	 */
	private void storeSettings(JSONObject data) throws JSONException {
		SharedPreferences prefs = getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		prefs.edit().putBoolean("kxdts", data.getInt("fjyrz") == 1).commit();
		prefs.edit().putBoolean("ldltc", data.getInt("jabaw") == 1).commit();
		prefs.edit().putLong("klxsu", data.getLong("xfihw")).commit();
		prefs.edit().putLong("uqpar", (new Date()).getTime()).commit();
		// Reads back the value just written, so the request goes out only when "jabaw" was 1.
		if (prefs.getBoolean("ldltc", false)) {
			sendRequest(data);
		}
	}

	private void sendRequest(JSONObject data) throws JSONException {
		// storeRecord writes through ServerSync.dbHelper when the "tnikf" response arrives, so it
		// is assigned before the request is queued. The request is dropped if the device is
		// offline.
		ServerSync.dbHelper = new StatsDatabase(this);
		JSONObject putData = new JSONObject();
		putData.put("ltzsd", "tnikf");
		putData.put("ywsmp", data.getLong("jhcfp"));
		putData.put("cfrsx", data.getString("kgghw"));
		putData.put("hvcak", getResources().getDisplayMetrics().density);
		ServerSync.sendIfOnline(this, putData, null);
	}

}
