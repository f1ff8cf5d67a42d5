/*
 * Called when the media scan started by MediaScanTask finishes; it deletes the content at the
 * scanned path through the owning ShareActivity's content resolver.
 */
package com.belrorex.memospeed.game;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaDeleteListener implements MediaScannerConnection.OnScanCompletedListener {
	final MediaScanTask task;

	MediaDeleteListener(MediaScanTask mediaScanTask) {
		task = mediaScanTask;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Uri uriToWork = Uri.parse(path);
		task.activity.getContentResolver().delete(uriToWork, null, null);
	}
}
