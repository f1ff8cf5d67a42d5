/*
 * Runs game.musicPlayer.play on the AsyncTask worker thread, with a volume read from the settings
 * at that moment. It yields no result, so onPostExecute has nothing to act on.
 */
package com.belrorex.memospeed.game;

import android.os.AsyncTask;

public class MusicTask extends AsyncTask<Void, Void, Void> {
	final GameActivity game;

	public MusicTask(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// With music disabled, playback still starts at volume 0 rather than being skipped.
		game.musicPlayer.play(game.settings.isBackgroundMusicEnabled() ? 1.0f : 0);
		return null;
	}

	/**
	 * pauseMusic, resumeMusic and releaseMusic act on the same player from the calling thread.
	 */
	public void pauseMusic() {
		game.musicPlayer.pause();
	}

	public void resumeMusic() {
		game.musicPlayer.resume();
	}

	public void releaseMusic() {
		game.musicPlayer.release();
	}
}
