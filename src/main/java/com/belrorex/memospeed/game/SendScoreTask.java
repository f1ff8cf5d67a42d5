/*
 * Sends a score request at background priority with the current game key, the device id and any
 * session key or label held in GamePreferences. Unlike ClearRegistrationTask it ignores the send
 * result and leaves the session fields unchanged, and a JSON failure is dropped without logging.
 */
package com.belrorex.memospeed.game;

import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrorex.memospeed.service.ServerSync;

class SendScoreTask implements Runnable {
	final GameActivity game;

	SendScoreTask(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ltzsd", "vrcqq");
			jsonObject.put("jbzit", game.settings.getGameKey());
			jsonObject.put("devnz", GamePreferences.getDevId(game));
			// only add these if they have a value
			if (GamePreferences.sessionKey != null) {
				jsonObject.put("pcykk", GamePreferences.sessionKey);
			}
			if (GamePreferences.sessionLabel != null) {
				jsonObject.put("blvqn", GamePreferences.sessionLabel);
			}
			ServerSync.sendIfOnline(game, jsonObject, game);
		} catch (JSONException e1) {
			// silence
		}
	}
}
