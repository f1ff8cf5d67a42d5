/*
 * Adapts the stopwatch's TickListener callback to GameActivity.onAnswerTimeout, keeping the
 * activity passed to the constructor for its whole life; the view argument is ignored.
 */
package com.belrorex.memospeed.game;

import com.belrorex.memospeed.custom.StopwatchView;
import com.belrorex.memospeed.custom.TickListener;

/**
 * Forwards the stopwatch event to the game as the end of the answer time
 * 
 */
class AnswerTickListener implements TickListener {
	final GameActivity game;

	AnswerTickListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onTick(StopwatchView view) {
		// Any tick from this stopwatch ends the answer phase.
		game.onAnswerTimeout();
	}
}
