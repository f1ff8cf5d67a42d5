/*
 * Receives the outcome of a native Facebook share dialog, forwarded by
 * ShareActivity.onActivityResult for codes it does not handle itself; errors are logged with their
 * text.
 */
package com.belrorex.memospeed.game;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

class ShareDialogCallback implements FacebookDialog.Callback {
	final ShareActivity shareActivity;

	ShareDialogCallback(ShareActivity a) {
		shareActivity = a;
	}

	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
		if (gesture != null && "post".equals(gesture)) {
		}
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		Log.e("Activity", String.format("Error: %s", error.toString()));
	}
}
