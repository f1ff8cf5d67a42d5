/*
 * Packages one save of a game key's figures as a Runnable so that it can run on another thread.
 * Every value is fixed in final fields by the constructor, and run hands them unchanged, in the
 * same order, to ServerSync.dbHelper.saveRecord.
 */
package com.belrorex.memospeed.game;

import com.belrorex.memospeed.service.ServerSync;

class SaveRecordTask implements Runnable {
	final GameActivity game;
	final int gameKey;
	/**
	 * The long fields follow the parameter order of saveRecord; two of them swapped would still
	 * compile and be saved in each other's place.
	 */
	final long best;
	final long communityAverage;
	final long communityBest;
	final long communityAttempts;
	final long attempts;
	final long successes;
	final long averageSuccess;
	final long[] history;

	/**
	 * Values are captured when the task is built. The array is stored as given, so later changes
	 * by the caller reach the saved result.
	 */
	SaveRecordTask(GameActivity gameActivity, int key, long best, long communityAverage, long communityBest,
			long communityAttempts, long attempts, long successes, long averageSuccess, long[] history) {
		game = gameActivity;
		gameKey = key;
		this.best = best;
		this.communityAverage = communityAverage;
		this.communityBest = communityBest;
		this.communityAttempts = communityAttempts;
		this.attempts = attempts;
		this.successes = successes;
		this.averageSuccess = averageSuccess;
		this.history = history;
	}

	@Override
	public void run() {
		// Runs on whatever thread executes the task; ServerSync.dbHelper must already exist.
		ServerSync.dbHelper.saveRecord(gameKey, best, communityAverage, communityBest, communityAttempts, attempts,
				successes, averageSuccess, history);
	}
}
