/*
 * Maps one click to setLanguage with a fixed entry of game.languageCodes; the array needs at least
 * 9 entries and game.dialog must be set.
 */
package com.belrorex.memospeed.game;

import android.view.View;

	class RussianChoiceListener implements View.OnClickListener {
		
		final GameActivity game;
		
		RussianChoiceListener(GameActivity g) {
			game = g;
		}
		
		/**
		 * Closes the dialog first, then passes the language code at index 8.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.setLanguage(game.languageCodes[8]);
		}
	}
