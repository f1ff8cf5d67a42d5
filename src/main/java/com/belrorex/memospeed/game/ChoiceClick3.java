package com.belrorex.memospeed.game;

import android.view.View;

	class ChoiceClick3 implements View.OnClickListener {
		
		final GameActivity game;
		
		ChoiceClick3(GameActivity g) {
			game = g;
		}
		
		/**
		 * Closes the dialog first, then passes the language code at index 3.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.setLanguage(game.languageCodes[3]);
		}
	}
