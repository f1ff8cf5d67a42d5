/*
 * Posted by SplashActivity after its delay; it opens GameActivity, finishes the splash so Back
 * does not return to it, and removes any still-pending posts of itself.
 */
package com.belrorex.memospeed.game;

import android.content.Intent;
import android.os.Handler;

class LaunchGameTask implements Runnable {
	final SplashActivity splash;
	final Handler handler;

	LaunchGameTask(SplashActivity theActivity, Handler theHandler) {
		splash = theActivity;
		handler = theHandler;
	}

	@Override
	public void run() {
		Intent intent = new Intent(splash, GameActivity.class);
		splash.startActivity(intent);
		splash.finish();
		handler.removeCallbacks(this);
	}
}
