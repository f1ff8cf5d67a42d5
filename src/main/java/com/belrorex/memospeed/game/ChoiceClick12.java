package com.belrorex.memospeed.game;

import android.view.View;

	class ChoiceClick12 implements View.OnClickListener {
		
		final GameActivity game;
		
		ChoiceClick12(GameActivity g) {
			game = g;
		}
		
		/**
		 * Closes the dialog first, then passes the language code at index 12.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.setLanguage(game.languageCodes[12]);
		}
	}
