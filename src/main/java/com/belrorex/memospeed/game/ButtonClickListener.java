/*
 * Forwards a click on one game button to GameActivity.onButtonTapped, passing the stored button
 * rather than the clicked view.
 */
package com.belrorex.memospeed.game;

import android.view.View;
import android.widget.Button;

class ButtonClickListener implements View.OnClickListener {
	final GameActivity game;
	final Button button;

	ButtonClickListener(GameActivity gameActivity, Button b) {
		game = gameActivity;
		button = b;
	}

	@Override
	public void onClick(View v) {
		game.onButtonTapped(button);
	}
}
