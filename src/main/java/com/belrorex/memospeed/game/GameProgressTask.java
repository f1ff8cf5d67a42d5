package com.belrorex.memospeed.game;

import android.os.AsyncTask;

public class GameProgressTask extends AsyncTask<Void, Void, Void> {
	final GameActivity game;

	public GameProgressTask(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// With music disabled, playback still starts at volume 0 rather than being skipped.
		game.musicPlayer.play(game.settings.isBackgroundMusicEnabled() ? 1.0f : 0);
		return null;
	}

	/**
	 * pauseGame, resumeGame and endGame act on the same player from the calling thread.
	 */
	public void pauseGame() {
		game.musicPlayer.pause();
	}

	public void resumeGame() {
		game.musicPlayer.resume();
	}

	public void endGame() {
		game.musicPlayer.release();
	}
}
