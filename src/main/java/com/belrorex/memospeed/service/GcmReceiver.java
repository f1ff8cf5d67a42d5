/*
 * Routes each GCM broadcast explicitly to GcmMessageService through startWakefulService, which
 * holds a wake lock until that service calls completeWakefulIntent.
 */
package com.belrorex.memospeed.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmMessageService will handle the intent.  
		ComponentName comp = new ComponentName(context.getPackageName(), 
									GcmMessageService.class.getName());
		intent.setComponent(comp);
		startWakefulService(context, intent); 
		setResultCode(Activity.RESULT_OK); 
	}
    
}
