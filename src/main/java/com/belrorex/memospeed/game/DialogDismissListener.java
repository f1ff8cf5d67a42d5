/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whichever button it
 * was.
 */
package com.belrorex.memospeed.game;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final GameActivity game;

	DialogDismissListener(GameActivity gameActivity) {
		game = gameActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
