package com.belrorex.memospeed.game;

import android.view.View;

class DismissAndRetryClickListener implements View.OnClickListener {
	final GameActivity game;

	DismissAndRetryClickListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the retry starts.
		game.dialog.dismiss();
		game.openDeveloperStore(v);
	}
}
