/*
 * Reads updater.linkUrl at click time rather than at construction, so the current ad's link opens;
 * the view intent is started from updater.task.context.
 */
package com.belrorex.memospeed.service;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link of the ad that AdImageUpdater shows.
 */
class AdClickListener implements View.OnClickListener {
	final AdImageUpdater updater;

	AdClickListener(AdImageUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {
		updater.task.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updater.linkUrl)));
	}
}
