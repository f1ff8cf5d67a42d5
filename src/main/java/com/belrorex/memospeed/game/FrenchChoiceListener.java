/*
 * Maps one click to setLanguage with a fixed entry of game.languageCodes, after dismissing
 * game.dialog, which must be set when the click arrives.
 */
package com.belrorex.memospeed.game;

import android.view.View;

class FrenchChoiceListener implements View.OnClickListener {
	final GameActivity game;

	FrenchChoiceListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(View v) {
		game.dialog.dismiss();
		// Needs languageCodes to hold at least 6 entries.
		game.setLanguage(game.languageCodes[5]);
	}
}
