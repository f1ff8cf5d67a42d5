/*
 * Routes a click to GameActivity.openDeveloperStore with the clicked view; game.dialog must be
 * set, since dismiss is called on it unchecked.
 */
package com.belrorex.memospeed.game;

import android.view.View;

class DeveloperStoreClickListener implements View.OnClickListener {
	final GameActivity game;

	DeveloperStoreClickListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the developer store page opens.
		game.dialog.dismiss();
		game.openDeveloperStore(v);
	}
}
