package com.belrorex.memospeed.game;

import android.view.View;

	class StoreClickListener implements View.OnClickListener {
		
		final Zegv game;
		
		StoreClickListener(Zegv g) {
			game = g;
		}
		
		/**
		 * Closes the dialog before passing the tapped view on to the game.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.onStoreTapped(v);
		}
	}
