package com.belrorex.memospeed.game;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegisterDeviceTask implements Runnable {
	final SplashActivity splash;

	RegisterDeviceTask(SplashActivity theSplash) {
		splash = theSplash;
	}

	@Override
	public void run() {
		// The flag is cleared before the token fetch, so later launches send the token again once a
		// token is stored.
		splash.prefs.edit().putBoolean("cuupz", false).commit();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(splash);

		GoogleCloudMessaging messaging = null;
		try {
			if (gcm != null) {
				messaging = gcm;
			} else {
				messaging = GoogleCloudMessaging.getInstance(splash);
			}
			// The token is stored only when the call succeeds. After an IOException the key stays
			// null, so the next resume registers again.
			String token = messaging.register("YOUR_GCM_SENDER_ID");
			splash.prefs.edit().putString("mytfh", token).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
