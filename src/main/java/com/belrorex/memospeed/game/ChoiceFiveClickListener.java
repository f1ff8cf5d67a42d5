package com.belrorex.memospeed.game;

import android.view.View;

class ChoiceFiveClickListener implements View.OnClickListener {
	final GameActivity game;

	ChoiceFiveClickListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(View v) {
		game.dialog.dismiss();
		// Needs languageCodes to hold at least 6 entries.
		game.setLanguage(game.languageCodes[5]);
	}
}
