/*
 * Gathers its input in two places: the token comes from the app's private preference file and the
 * id from GamePreferences. A JSON object of three fields then goes to ServerSync.sendIfOnline with
 * a null third argument.
 */
package com.belrorex.memospeed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.game.GamePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stored messaging token and, if a device id exists, sends both to the server.
 */
final class SendTokenTask implements Runnable {
	final Context context;
	
	SendTokenTask(Context context_p) {
		context = context_p;
	}
	
	@Override
	public void run() {
		// Lowers this thread's priority so the sync competes less with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
		// getDevId must not return null, because the check below unboxes the Long.
		final Long devId = GamePreferences.getDevId(context);
		final String token = preferences.getString("mytfh", null);
		
		// Sends only for a non-negative device id and a stored "mytfh" value; otherwise nothing is
		// sent.
		if(devId >= 0 && token != null) {
			try {
				final JSONObject json = new JSONObject();
				json.put("ltzsd", "ovyam");
				json.put("devnz", devId);
				// The token goes out under the same key it is read from.
				json.put("mytfh", token);
				ServerSync.sendIfOnline(context, json, null);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
