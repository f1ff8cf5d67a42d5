/*
 * Starts a media scan of one shared image path and hands completion to MediaDeleteListener, which
 * does the deletion; an exception from starting the scan is only printed.
 */
package com.belrorex.memospeed.game;

import android.media.MediaScannerConnection;

class MediaScanTask implements Runnable {
	final ShareActivity activity;
	final String path;

	MediaScanTask(ShareActivity a, String shareToDelete) {
		activity = a;
		path = shareToDelete;
	}

	@Override
	public void run() {
		try {
			MediaScannerConnection.scanFile(activity, new String[] { path }, null, new MediaDeleteListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
