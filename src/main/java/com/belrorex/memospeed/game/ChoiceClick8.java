package com.belrorex.memospeed.game;

import android.view.View;

	class ChoiceClick8 implements View.OnClickListener {
		
		final Zegv game;
		
		ChoiceClick8(Zegv g) {
			game = g;
		}
		
		/**
		 * Closes the dialog first, then passes the language code at index 8.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.deleteSharedImage(game.languageCodes[8]);
		}
	}
