/*
 * Each message either ends the wait or reposts itself 100 ms later and adds one to game.step;
 * since that counter lives on the activity, its value at the first message sets how many polls
 * remain.
 */
package com.belrorex.memospeed.game;

import android.os.Handler;
import android.os.Message;

/**
 * Polls until the community performance is known or the wait runs out, then shows the attempt stats
 * 
 */
class AttemptStatsWaitHandler extends Handler {
	final GameActivity game;

	AttemptStatsWaitHandler(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each poll is 100 ms apart and counts in game.step, so this gives up after about 10 s.
		// The step is not reset here.
		if (game.step >= 100 || game.settings.getCommunityCurrentPerformance()[2] != 0) {
			game.settings.setCurrentView(10);
			game.showAttemptStats();
		} else {
			Message repost = Message.obtain(this, 2);

			sendMessageDelayed(repost, 100);
			game.step++;
		}
	}
}
