/*
 * Forwards a click on one image button to GameActivity.onImageTapped with the button captured at
 * construction, so each instance serves exactly one button.
 */
package com.belrorex.memospeed.game;

import android.view.View;
import android.widget.ImageButton;

class ImageButtonClickListener implements View.OnClickListener {
	final GameActivity game;
	final ImageButton button;

	ImageButtonClickListener(GameActivity gameActivity, ImageButton b) {
		game = gameActivity;
		button = b;
	}

	@Override
	public void onClick(View v) {
		game.onImageTapped(button);
	}
}
