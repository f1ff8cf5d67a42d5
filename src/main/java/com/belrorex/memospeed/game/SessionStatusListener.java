/*
 * Relays every Facebook session state change to ShareActivity.onSessionStateChanged, which retries
 * the pending share once the session has opened.
 */
package com.belrorex.memospeed.game;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusListener implements Session.StatusCallback {
	final ShareActivity activity;

	SessionStatusListener(ShareActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		activity.onSessionStateChanged(session, state, exception);
	}
}
