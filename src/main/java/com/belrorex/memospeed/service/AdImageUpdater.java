/*
 * Shows a stored ad in the layout held by an AdLoadTask. Posted to that task's handler, it decodes
 * the image bytes into an ImageView, sets the layout's height from the ads_height dimension,
 * attaches an AdClickListener built from this updater, and adds the image to the layout.
 */
package com.belrorex.memospeed.service;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.belrorex.memospeed.R;

class AdImageUpdater implements Runnable {
	final AdLoadTask task;
	final byte[] imageData;
	final String linkUrl;
	
	AdImageUpdater(AdLoadTask task, byte[] imageData, String linkUrl) {
		this.task = task;
		this.imageData = imageData;
		this.linkUrl = linkUrl;
	}
	
	@Override
	public void run() {
		ImageView imageView = new ImageView(task.context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		// FIT_XY stretches the bitmap to fill the whole view and does not keep its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				task.context.getResources().getDimensionPixelSize(R.dimen.ads_height));
		task.layout.setLayoutParams(containerParams);
		task.layout.setOnClickListener(new AdClickListener(this));
		task.layout.addView(imageView);
	}
}
