/*
 * Builds the same request as SendScoreTask plus the current chrono value from the game settings,
 * and sends it at background priority through sendIfOnline. Session key and label are added only
 * when non-null, so the request leaves those fields out rather than carrying null; the send result
 * is ignored and session state is left unchanged.
 */
package com.belrorex.memospeed.game;

import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrorex.memospeed.service.ServerSync;

class SendScoreWithTimeTask implements Runnable {
	final GameActivity game;

	SendScoreWithTimeTask(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("ltzsd", "vrcqq");
			jsonObject.put("jbzit", game.settings.getGameKey());
			jsonObject.put("cdpix", game.settings.getMyCurrentChrono());
			jsonObject.put("devnz", GamePreferences.getDevId(game));
			// only add these if needed
			if (GamePreferences.sessionKey != null) {
				jsonObject.put("pcykk", GamePreferences.sessionKey);
			}
			if (GamePreferences.sessionLabel != null) {
				jsonObject.put("blvqn", GamePreferences.sessionLabel);
			}

			ServerSync.sendIfOnline(game, jsonObject, game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
