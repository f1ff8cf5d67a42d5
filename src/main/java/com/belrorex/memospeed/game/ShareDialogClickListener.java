/*
 * Routes a click to GameActivity.openShareDialog with the clicked view; game.dialog must be set,
 * since dismiss is called on it unchecked.
 */
package com.belrorex.memospeed.game;

import android.view.View;

	class ShareDialogClickListener implements View.OnClickListener {
		
		final GameActivity game;
		
		ShareDialogClickListener(GameActivity g) {
			game = g;
		}

		/**
		 * Closes the dialog before passing the tapped view on to the game.
		 */
		@Override
		public void onClick(View v) {
			game.dialog.dismiss();
			game.openShareDialog(v);
		}
	}
