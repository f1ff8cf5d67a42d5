/*
 * Maps one click to setLanguage with a fixed entry of game.languageCodes, after dismissing
 * game.dialog, which must be set when the click arrives.
 */
package com.belrorex.memospeed.game;

import android.view.View;

class GermanChoiceListener implements View.OnClickListener {
	final GameActivity game;

	GermanChoiceListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(View v) {
		game.dialog.dismiss();
		// Needs languageCodes to hold at least 5 entries.
		game.setLanguage(game.languageCodes[4]);
	}
}
