package com.belrorex.memospeed.game;

import com.belrorex.memospeed.service.ServerSync;

class ServiceCallTask implements Runnable {
	final GameActivity game;
	final int gameMode;
	final long timeA;
	final long timeB;
	final long timeC;
	final long timeD;
	final long timeE;
	final long timeF;
	final long timeG;
	final long[] timeArray;

	/**
	 * Values are captured when the task is built. The array is stored as given, so later changes
	 * by the caller reach the saved result.
	 */
	ServiceCallTask(GameActivity gameActivity, int mode, long a, long b, long c, long d, long e, long f, long g, long[] time) {
		game = gameActivity;
		gameMode = mode;
		timeA = a;
		timeB = b;
		timeC = c;
		timeD = d;
		timeE = e;
		timeF = f;
		timeG = g;
		timeArray = time;
	}

	@Override
	public void run() {
		// Runs on whatever thread executes the task; ServerSync.dbHelper must already exist.
		ServerSync.dbHelper.saveRecord(gameMode, timeA, timeB, timeC, timeD, timeE, timeF, timeG, timeArray);
	}
}
