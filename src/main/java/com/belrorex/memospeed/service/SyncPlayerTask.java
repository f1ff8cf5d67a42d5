package com.belrorex.memospeed.service;

import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.GamePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player id with the sessionKey set by syncPlayerId. The activity serves both as the
 * Context and as the game passed to the response handler. If the device is offline nothing is
 * sent, and sessionKey stays set.
 */
final class SyncPlayerTask implements Runnable {

	final Long playerId;
	final GameActivity game;

	SyncPlayerTask(Long playerId, GameActivity game) {
		this.playerId = playerId;
		this.game = game;
	}

	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			JSONObject data = new JSONObject();
			data.put("ltzsd", "twlkc");
			data.put("devnz", playerId);
			data.put("pcykk", GamePreferences.sessionKey);
			ServerSync.sendIfOnline(game, data, game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
