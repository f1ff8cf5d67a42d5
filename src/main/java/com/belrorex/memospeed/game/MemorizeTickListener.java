/*
 * Adapts the stopwatch's TickListener callback to GameActivity.onMemorizeTimeout. It is built the
 * same way as AnswerTickListener and keeps the activity passed to its constructor for its whole
 * life.
 */
package com.belrorex.memospeed.game;

import com.belrorex.memospeed.custom.StopwatchView;
import com.belrorex.memospeed.custom.TickListener;

/**
 * Forwards the stopwatch event to the game as the end of the memorize time
 * 
 */
class MemorizeTickListener implements TickListener {
	final GameActivity game;

	MemorizeTickListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onTick(StopwatchView view) {
		// Any tick from this stopwatch ends the memorize phase; the view argument is not checked.
		game.onMemorizeTimeout();
	}
}
