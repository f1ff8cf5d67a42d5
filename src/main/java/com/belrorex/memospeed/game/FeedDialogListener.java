/*
 * Completion callback for the feed web dialog that ShareActivity opens when the native share
 * dialog is unavailable; results are read only without an error.
 */
package com.belrorex.memospeed.game;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class FeedDialogListener implements WebDialog.OnCompleteListener {
	final ShareActivity activity;

	FeedDialogListener(ShareActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			values.getString("post_id");
		}
	}
}
