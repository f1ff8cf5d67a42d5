/*
 * Shows a full-screen logo and after a fixed delay hands over to GameActivity. Each resume also
 * sends device info and, when Google Play services is present, either fetches a new messaging
 * token in the background or resends the stored one while the flag cleared by RegisterDeviceTask
 * is still false.
 */
package com.belrorex.memospeed.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.service.ServerSync;
import com.belrorex.memospeed.service.TaskExecutor;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends Activity {

	private final int splashDelayMs = 1000; // adjust this

	SharedPreferences prefs;

	/**
	 * Check that Google Play services is available
	 */
	private boolean isPlayServicesAvailable() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Only result code 0 counts as available; any other code skips the token steps in
		// onResume.
		if (resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	private void registerDevice() {
		TaskExecutor.execute(new RegisterDeviceTask(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void onResume() {
		super.onResume();

		TextView splashLogo = (TextView) findViewById(R.id.splash_logo);
		GamePreferences.titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/cambriab.ttf");
		splashLogo.setTypeface(GamePreferences.titleTypeface);
		GamePreferences.applyLogoGradient(this, splashLogo, R.dimen.app_name_text_size);

		// Assigned before registerDevice runs, because RegisterDeviceTask reads splash.prefs.
		prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		GamePreferences.sendDeviceInfoOnce(this);

		// Check device for Play Services APK
		if (isPlayServicesAvailable()) {
			// The stored version defaults to the current version code, so a missing entry never
			// forces a new token; only a missing token or a differing stored value, such as 3
			// against a current 4, does.
			if ((prefs.getString("mytfh", null) == null) || prefs.getInt("laowx", ServerSync.getVersionCode(this)) != ServerSync.getVersionCode(this)) {
				registerDevice();
			} else { // check if the server has not recorded the token yet
				if (!prefs.getBoolean("cuupz", false)) {
					ServerSync.sendMessagingToken(this);
				}
			}
		}

		// Launch game
		final Handler launchHandler = new Handler();
		// The handler is passed along so LaunchGameTask can remove its own pending post once it
		// runs.
		launchHandler.postDelayed(new LaunchGameTask(this, launchHandler), splashDelayMs);

	}
}
