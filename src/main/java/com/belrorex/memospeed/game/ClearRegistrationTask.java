/*
 * Runs at background priority to send the server a request carrying the device id and, when set,
 * the shared session key and label from GamePreferences. The two static session fields are cleared
 * only when sendIfOnline returns true, so a failed or offline send leaves them in place for the
 * next request. A JSON failure is only printed.
 */
package com.belrorex.memospeed.game;

import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrorex.memospeed.service.ServerSync;

class ClearRegistrationTask implements Runnable {
	final GameActivity game;

	ClearRegistrationTask(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("ltzsd", "fmwzh");
			jsonObject.put("devnz", GamePreferences.getDevId(game));
			// only add these if they have a value
			if (GamePreferences.sessionKey != null) {
				jsonObject.put("pcykk", GamePreferences.sessionKey);
			}
			if (GamePreferences.sessionLabel != null) {
				jsonObject.put("blvqn", GamePreferences.sessionLabel);
			}

			if (ServerSync.sendIfOnline(game, jsonObject, game)) {
				// reset once sent
				GamePreferences.sessionKey = null;
				GamePreferences.sessionLabel = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
