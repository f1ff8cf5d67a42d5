/*
 * Static glue between the game, the network and ads. sendIfOnline queues a ServerRequestTask on
 * the serial executor, and that task calls back into one response handler here with the body. Each
 * handler reads keys from the response and writes GameActivity flags, GamePreferences fields,
 * shared preferences or the database. These handlers share the static dbHelper, which must be
 * assigned before storeRecord runs. refreshAds reads the flags that GcmMessageService stores, and
 * uses them to choose between a Mobile Ads banner and AdLoadTask.
 */
package com.belrorex.memospeed.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belrorex.memospeed.R;
import com.belrorex.memospeed.custom.PrefsCipher;
import com.belrorex.memospeed.database.RecordUpserter;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.GamePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {

	/**
	 * Built lazily by getCharset and read only by randomString.
	 */
	private static String[] charset = null;
	/**
	 * GcmMessageService.sendRequest assigns this; storeRecord dereferences it without a check.
	 */
	public static StatsDatabase dbHelper;

	/**
	 * Looks up this app's own package; the checked exception is rethrown unchecked. recordInstall
	 * stores the result under "laowx".
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The view is added to bannerLayout while the ad is still loading. AdLoadFailListener receives
	 * the same context, handler and layout to react to a failed load.
	 */
	public static AdView loadBanner(Context context, Handler handleAdFail,
			LinearLayout bannerLayout) {
		AdView adView = new AdView(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView.setLayoutParams(layout);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(context.getString(R.string.app_unit_id));
		adView.setAdListener(new AdLoadFailListener(context, handleAdFail,
				bannerLayout));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		bannerLayout.addView(adView);
		return adView;
	}

	/**
	 * Each character is drawn uniformly over the array's entries. Letters listed twice in
	 * getCharset therefore come up twice as often. syncPlayerId asks for 10 characters.
	 */
	private static String randomString(int size) {
		String result = "";
		Random gen = new Random();
		int length = getCharset().length;
		for (int i = 0; i < size; i++) {
			result += getCharset()[gen.nextInt(length)];
		}
		return result;
	}

	/**
	 * The first line is kept bare and later lines are joined with a leading "\n", so "a\nb\n"
	 * comes back as "a\nb". An empty stream returns null, and an IOException inside the loop
	 * returns only the first line.
	 */
	static String readStream(InputStream is) {
		StringBuilder result = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		String responseLine = "";
		try {
			responseLine = reader.readLine();
			int count = 0;
			while ((line = reader.readLine()) != null) {
				if (count == 0) {
					result = new StringBuilder();
				}
				result.append("\n" + line);
				count++;
			}
			if (result != null) {
				responseLine += result.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseLine;
	}

	/**
	 * Runs on the parallel pool; refreshAds passes -1 when "ldltc" is false.
	 */
	public static void loadRemoteAd(Context context, Handler handleAdFail,
			LinearLayout bannerLayout, long keyId) {
		TaskExecutor.execute(new AdLoadTask(keyId, handleAdFail,
				context, bannerLayout));
	}

	public static void refreshAds(Context context, Handler handleAdFail,
			LinearLayout bannerLayout, AdView adView) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("kxdts", false)) {
			long freq = DateUtils.DAY_IN_MILLIS;
			long last = prefs.getLong("uqpar", (new Date()).getTime());
			long now = (new Date()).getTime();
			// The flag expires one day after the time in uqpar. If uqpar is
			// missing, last defaults to now, so the flag does not expire.
			if (now - last > freq) {
				prefs.edit().putBoolean("kxdts", false).commit();
			}
		}
		// After the expiry check, a false "kxdts" loads a normal banner. Otherwise AdLoadTask runs
		// with the stored "klxsu" when "ldltc" is set, or with -1.
		if (!prefs.getBoolean("kxdts", false)) {
			loadBanner(context, handleAdFail, bannerLayout);
		} else if (prefs.getBoolean("ldltc", false)) {
			loadRemoteAd(context, handleAdFail, bannerLayout,
					prefs.getLong("klxsu", -1));
		} else {
			loadRemoteAd(context, handleAdFail, bannerLayout, -1);
		}
	}

	/**
	 * Each ImageView child must hold a BitmapDrawable, or the cast throws ClassCastException. A
	 * recycled bitmap can no longer be drawn, so these images must not be shown afterwards.
	 */
	public static void recycleImages(LinearLayout bannerLayout) {
		int count = bannerLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = bannerLayout.getChildAt(i);
			if (v instanceof ImageView) {
				((android.graphics.drawable.BitmapDrawable) ((ImageView) v)
						.getDrawable()).getBitmap().recycle();
			}
		}
	}

	public static void syncPlayerId(GameActivity game) {
		// sessionKey is set before the task is queued, so at most one sync is pending until it is
		// cleared. Only positive device ids are sent.
		if (!GameActivity.deviceInfoPending && GamePreferences.sessionKey == null) {
			Long devId = GamePreferences.getDevId(game);
			if (devId > 0) {
				// SyncPlayerTask sends this key as "pcykk". applyPlayerSync later replaces it with
				// the server's value.
				GamePreferences.sessionKey = randomString(10);
				TaskExecutor.execute(new SyncPlayerTask(devId,
						game));
			}
		}
	}

	/**
	 * Built on first call and cached. Without synchronization two threads may both build it, but
	 * each build yields the same contents in the same order.
	 */
	private static String[] getCharset() {
		if (charset == null) {
			String character1 = "M";
			String character2 = "k";
			String character3 = "G";
			String character4 = "n";
			String character5 = "I";
			String character6 = "0";
			String character7 = "v";
			String character8 = "b";
			String character9 = "g";
			String character10 = "T";
			String character11 = "k";
			String character12 = "9";
			String character22 = "Y";
			String character23 = "V";
			String character24 = "f";
			String character25 = "H";
			String character26 = "t";
			String character27 = "p";
			String character28 = "3";
			String character29 = "N";
			String character20 = "q";
			String character13 = "p";
			String character14 = "6";
			String character15 = "c";
			String character16 = "B";
			String character17 = "l";
			String character18 = "2";
			String character19 = "n";
			String character21 = "z";
			String characterx = "x";
			String character30 = "4";
			String character31 = "K";
			String character32 = "z";
			String character33 = "s";
			String character34 = "7";
			String character35 = "h";
			String character36 = "o";
			String character37 = "f";
			String character38 = "m";
			String character39 = "5";
			String character40 = "e";
			String character41 = "o";
			String character42 = "j";
			String charactery = "L";
			String character43 = "y";
			String character44 = "8";
			String character45 = "j";
			String character46 = "S";
			String character47 = "w";
			String character48 = "d";
			String character49 = "i";
			String character50 = "1";
			String character51 = "t";
			String character52 = "E";
			String character53 = "s";
			String character54 = "C";
			String character55 = "A";
			String character56 = "w";
			String character57 = "a";
			String character58 = "b";
			String character59 = "l";
			String character60 = "r";
			String character61 = "q";
			String character62 = "u";
			String character63 = "u";
			String character64 = "R";
			String character65 = "v";
			String character66 = "h";
			String character67 = "Z";
			String character68 = "U";
			String character69 = "P";
			String character70 = "m";
			String character71 = "r";
			String characterz = "y";
			String character72 = "O";
			String character73 = "D";
			String character74 = "J";
			String character75 = "x";
			String character76 = "F";
			String character77 = "a";
			String character78 = "Q";
			String character79 = "c";
			String character80 = "d";
			String character81 = "X";
			String character82 = "e";
			String character83 = "g";
			String character84 = "W";
			String character85 = "i";
			charset = new String[] { character1, character2, character3,
					character4, character5, character6, character7, character8,
					character9, character10, character11, character12,
					character22, character23, character24, character25,
					character26, character27, character28, character29,
					character20, character13, character14, character15,
					character16, character17, character18, character19,
					character21, characterx, character30, character31,
					character32, character33, character34, character35,
					character36, character37, character38, character39,
					character40, character41, character42, charactery,
					character43, character44, character45, character46,
					character47, character48, character49, character50,
					character51, character52, character53, character54,
					character55, character56, character57, character58,
					character59, character60, character61, character62,
					character63, character64, character65, character66,
					character67, character68, character69, character70,
					character71, characterz, character72, character73,
					character74, character75, character76, character77,
					character78, character79, character80, character81,
					character82, character83, character84, character85 };
		}
		return charset;
	}

	/**
	 * Queues SendTokenTask on the parallel pool. applyPlayerSync calls it once a device id is
	 * stored.
	 */
	public static void sendMessagingToken(Context context) {
		TaskExecutor.execute(new SendTokenTask(context));
	}

	/**
	 * A true result means only that the request was queued. The serial executor runs requests one
	 * at a time in submission order. When offline the request is dropped and false is returned.
	 */
	public static boolean sendIfOnline(Context context, JSONObject request,
			GameActivity game) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			TaskExecutor.executeSerial(createRequest(context, request, game));
			return true;
		} else {
			return false;
		}
	}

	private static Runnable createRequest(Context context,
			JSONObject request, GameActivity game) {
		return new ServerRequestTask(request, game, context);
	}

	/**
	 * Handles "twlkc" responses. Every handler below except applyPlayerSync acts only when
	 * "hkowh"."qronc" equals "jvcar", ignoring case.
	 */
	static void applyConfig(String response) throws JSONException {
		JSONObject updateData = new JSONObject(response);
		JSONObject data = updateData.getJSONObject("hkowh");
		if (data.getString("qronc").equalsIgnoreCase("jvcar")) {
			GamePreferences.sessionLabel = data.getString("blvqn");
		}
	}

	/**
	 * scorePending is cleared before parsing, so it is cleared even if the body is malformed. Each
	 * of the three keys is optional and writes one slot of the array from
	 * getCommunityCurrentPerformance, so that array needs at least three entries. "vaaff" instead
	 * marks a pending restore.
	 */
	static void applyGameResponse(String response, GameActivity game)
			throws JSONException {
		GameActivity.scorePending = false;
		JSONObject updateData = new JSONObject(response);
		JSONObject data = updateData.getJSONObject("hkowh");
		if (data.getString("qronc").equalsIgnoreCase("jvcar")) {
			if (data.has("opfiu")) {
				game.getSettings().getCommunityCurrentPerformance()[0] = data
						.getLong("opfiu");
			}
			if (data.has("xpdrj")) {
				game.getSettings().getCommunityCurrentPerformance()[1] = data.getLong("xpdrj");
			}
			if (data.has("lzohf")) {
				game.getSettings().getCommunityCurrentPerformance()[2] = data.getLong("lzohf");
			}
		} else if (data.getString("qronc").equalsIgnoreCase("vaaff")) {
			game.getSettings().setPendingRestore(true);
		}
	}

	/**
	 * Decodes "dqesi" as Base64 and upserts it with the "jhcfp", "abxru" and "kgghw" values
	 * through the static dbHelper.
	 */
	static void storeRecord(String response, Context context)
			throws JSONException {
		JSONObject updateData = new JSONObject(response);
		JSONObject data = updateData.getJSONObject("hkowh");
		if (data.getString("qronc").equalsIgnoreCase("jvcar")) {
			byte[] record = Base64.decode(data.getString("dqesi"),
					Base64.DEFAULT);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			RecordUpserter.upsert(db, data.getLong("jhcfp"),
					data.getString("abxru"), data.getString("kgghw"), record);
		}
	}

	static void applyPlayerSync(String response, Context context)
			throws JSONException {
		// Unlike the other handlers, this one reads keys from the top level with no status check.
		// A missing later key throws after devnz, the flag and the token send have already
		// been applied.
		JSONObject preferences = new JSONObject(response);
		// devnz goes through PrefsCipher rather than being written straight to the preferences
		// like the flag below.
		PrefsCipher.storeLong(context, "devnz",
				preferences.getLong("devnz"));
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean("unqte", true).commit();
		ServerSync.sendMessagingToken(context);
		GameActivity.deviceInfoPending = false;
		// A non-null sessionKey keeps syncPlayerId from queuing another sync. deviceInfoPending,
		// cleared just above, is the other condition it checks.
		GamePreferences.sessionKey = preferences.getString("pcykk");
		GamePreferences.sessionLabel = preferences.getString("blvqn");
	}

	/**
	 * Under the status check, sets "cuupz" and records the running version code in "laowx". Each
	 * value is committed separately.
	 */
	static void recordInstall(String response, Context context)
			throws JSONException {
		JSONObject data = new JSONObject(response);
		JSONObject hkowh = data.getJSONObject("hkowh");
		if (hkowh.getString("qronc").equalsIgnoreCase("jvcar")) {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getString(R.string.preference_file_key),
					Context.MODE_PRIVATE);
			prefs.edit().putBoolean("cuupz", true).commit();
			prefs.edit().putInt("laowx", ServerSync.getVersionCode(context))
					.commit();
		}
	}

}
