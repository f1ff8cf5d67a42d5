/*
 * Runs on TaskExecutor's serial thread once ServerSync.sendIfOnline queues it. It POSTs the
 * request JSON over HTTPS, reads the body, and passes it to the ServerSync handler chosen by the
 * request's "ltzsd" value. A success needs a 200 response with a non-empty body and a handler that
 * returns without throwing. Every other outcome clears GameActivity's pending flags.
 */
package com.belrorex.memospeed.service;

import android.content.Context;
import android.os.Build;

import com.belrorex.memospeed.game.GameActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerRequestTask implements Runnable {

	final JSONObject request;
	final GameActivity game;
	final Context context;

	ServerRequestTask(JSONObject request, GameActivity game, Context context) {
		this.request = request;
		this.game = game;
		this.context = context;
	}

	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		boolean success = false;
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(
					"https://www.sync-server.example/memospeed/game");
			urlConnection = (HttpsURLConnection) url.openConnection();
			// Allows 15 s to connect and 10 s between reads; a timeout surfaces as an IOException.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.setRequestProperty("Accept",
					"application/json");
			urlConnection.setRequestProperty("X-Requested-With",
					"XMLHttpRequest");
			if (Build.VERSION.SDK_INT > 13) {
				urlConnection.setRequestProperty("Connection", "close");
			}
			String action = request.getString("ltzsd");
			byte[] data = request.toString().getBytes("UTF-8");
			// The fixed length must equal the UTF-8 byte count, not the string length, or the body
			// will not match the declared size.
			urlConnection.setFixedLengthStreamingMode(data.length);
			urlConnection.connect();
			DataOutputStream os = new DataOutputStream(
					urlConnection.getOutputStream());
			os.write(data);
			os.flush();
			os.close();
			int code = urlConnection.getResponseCode();
			if (code == 200) {
				String response = ServerSync
						.readStream(urlConnection
								.getInputStream());
				// success is set only after the handler returns, so a JSONException inside a
				// handler also counts as a failure. An unknown action with a body still counts as
				// success.
				if (response != null && !response.equalsIgnoreCase("")) {
					if (action.equalsIgnoreCase("vrcqq")) {
						ServerSync.applyGameResponse(response, game);
					} else if (action.equalsIgnoreCase("tnikf")) {
						ServerSync.storeRecord(response, context);
					} else if (action.equalsIgnoreCase("bxxpu")) {
						ServerSync.applyPlayerSync(response, context);
					} else if (action.equalsIgnoreCase("ovyam")) {
						ServerSync.recordInstall(response, context);
					} else if (action.equalsIgnoreCase("twlkc")) {
						ServerSync.applyConfig(response);
					}
					success = true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (success) {
				return;
			} else {
				// Both flags are cleared whichever action failed, so syncPlayerId and score
				// sending can queue again. GamePreferences.sessionKey is left as it was.
				if (GameActivity.scorePending) {
					GameActivity.scorePending = false;
				}
				if (GameActivity.deviceInfoPending) {
					GameActivity.deviceInfoPending = false;
				}
			}
		}
	}

}
