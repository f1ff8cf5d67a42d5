/*
 * When an ad fails to load, asks ServerSync.loadRemoteAd to fill the same layout through the same
 * handler, and passes -1 as the ad id.
 */
package com.belrorex.memospeed.service;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

final class AdLoadFailListener extends AdListener {
	final Context context;
	final Handler handler;
	final LinearLayout layout;
	
	AdLoadFailListener(Context context_p, Handler handler_p, LinearLayout layout_p) {
		context = context_p;
		handler = handler_p;
		layout = layout_p;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		ServerSync.loadRemoteAd(context, handler, layout, -1);
	}
}
