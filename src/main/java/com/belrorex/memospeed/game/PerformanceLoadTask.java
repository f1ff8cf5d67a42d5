/*
 * Loads the stored record for the current game key. It puts the first list entry into the current
 * performance and the second into the history, then increments entry 4 of the current performance
 * in place.
 */
package com.belrorex.memospeed.game;

import com.belrorex.memospeed.service.ServerSync;

import java.util.List;

	class PerformanceLoadTask implements Runnable {
		
		final GameActivity game;
		
		PerformanceLoadTask(GameActivity g) {
			game = g;
		}
		
		@Override
		public void run() {
			final List performanceLists = ServerSync.dbHelper.loadRecord(
					game.settings.getGameKey());
			game.settings.setLocalCurrentPerformance((long[]) performanceLists.get(0));
			game.settings.setLocalPerformancesHistory((long[]) performanceLists.get(1));
			game.settings.getLocalCurrentPerformance()[4]++;
		}
	}
