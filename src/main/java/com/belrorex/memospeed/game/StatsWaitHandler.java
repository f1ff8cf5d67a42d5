/*
 * Each message is one poll; unless the wait ends, the handler adds one to game.step and reposts
 * itself 100 ms later. The restore branch is checked before the community one, so a pending
 * restore is always settled first. game.step and game.playerSyncRequested belong to the activity
 * and are never reset here, so their values at the first message decide how many polls remain and
 * whether the id sync still runs. The what value 2 of the reposted message is never read.
 */
package com.belrorex.memospeed.game;

import android.os.Handler;
import android.os.Message;

import com.belrorex.memospeed.service.ServerSync;

/**
 * Polls while a restore is pending or the community performance is not known yet, then shows the stats
 * 
 */
class StatsWaitHandler extends Handler {
	final GameActivity game;

	StatsWaitHandler(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Same cap as the other polling: up to 100 polls, 100 ms apart, counted in game.step.
		if (game.step < 100 && game.settings.isPendingRestore()) {
			// playerSyncRequested acts as a one-shot flag, so syncPlayerId runs once per restore wait.
			if (!game.playerSyncRequested) {
				game.playerSyncRequested = true;
				// sync the player id whenever possible
				ServerSync.syncPlayerId(game);
			}
			// The restore ends once sessionLabel arrives; polling then continues until the
			// community performance is known.
			if (GamePreferences.sessionLabel != null) {
				game.settings.setPendingRestore(false);
				game.sendScoreWithTime();
			}

			game.step++;
			sendMessageDelayed(Message.obtain(this, 2), 100);
		} else if (game.step < 100 && game.settings.getCommunityCurrentPerformance()[2] == 0) {
			// wait for the community performance
			game.step++;
			sendMessageDelayed(Message.obtain(this, 2), 100);
		} else {
			// Also reached when the cap runs out, so the stats can show without community data.
			game.settings.setCurrentView(6);
			game.showStats(true);
		}
	}
}
