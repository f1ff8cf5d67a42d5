/*
 * Maps one click to setLanguage with a fixed entry of game.languageCodes; the array needs at least
 * 10 entries and game.dialog must be set.
 */
package com.belrorex.memospeed.game;

import android.view.View;

	class PolishChoiceListener implements View.OnClickListener {
		
		final GameActivity game;
		
		PolishChoiceListener(GameActivity g) {
			game = g;
		}
		
		/**
		 * Closes the dialog first, then passes the language code at index 9.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.setLanguage(game.languageCodes[9]);
		}
	}
