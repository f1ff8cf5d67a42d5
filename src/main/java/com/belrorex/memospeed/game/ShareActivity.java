/*
 * Hosts the outbound sharing paths: plain-text sends to a messaging app or a web share intent, a
 * Google+ share, an image chooser, and a Facebook share that falls back from the native dialog to
 * a feed web dialog, opening a session first when needed. Results return through onActivityResult,
 * which routes by request code; the image code schedules deletion of the shared file and
 * unrecognised codes go to the Facebook lifecycle helper. Every lifecycle callback is forwarded to
 * that helper.
 */
package com.belrorex.memospeed.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.ShareDialogFeature;
import com.facebook.widget.WebDialog;
import com.belrorex.memospeed.R;
import com.belrorex.memospeed.service.TaskExecutor;

import java.util.List;

/**
 * Activity holding the external sharing methods and callbacks
 * 
 */
public class ShareActivity extends Activity {

	// Request codes
	private int requestSignIn = 1;
	private int requestPlusShare = 2;
	private int requestCodeA = 3;
	private int requestTwitter = 4;
	private int requestCodeB = 5;

	/**
	 * The image chooser's result arrives under this code, and onActivityResult then deletes
	 * pendingImagePath; the codes must stay distinct because results are told apart only by value.
	 */
	private int requestImage = 6;

	/**
	 * Set by shareImage just before the chooser starts and read when its result arrives, to know
	 * which file to delete.
	 */
	private String pendingImagePath;

	private boolean signInPending;

	private GoogleApiClient playClient;

	private boolean resolvingError = false;

	protected String defaultAction = "PLAY";

	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback sessionCallback = new SessionStatusListener(this);

	/**
	 * Static so the caption and link suffix survive the login round trip until
	 * onSessionStateChanged retries shareToFacebook with them.
	 */
	private static String shareCaption;
	private static String shareLinkSuffix;

	private static String shareName;
	private static String shareTitle;
	private static String shareMessage;

	/**
	 * Once the session opens the share is retried with the stored caption and suffix; passing a
	 * null view works because shareToFacebook never reads it.
	 */
	void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			shareToFacebook(null, shareCaption, shareLinkSuffix);
		} else if (state.isClosed()) {
			Log.i(getClass().getSimpleName(), "Logged out...");
		}
	}

	/**
	 * Deletion waits for a media scan of the path, run on TaskExecutor instead of the UI thread.
	 */
	private void deleteSharedImage(String path) {
		TaskExecutor.execute(new MediaScanTask(this, path));
	}

	public void shareToWhatsApp(View view, String caption, String linkSuffix) {
		PackageManager pm = getPackageManager();

		// A null launch intent means the package is not installed, so a message dialog is shown
		// instead.
		if (pm.getLaunchIntentForPackage("com.whatsapp") != null) {
			Intent waIntent = new Intent();
			waIntent.setAction(Intent.ACTION_SEND);
			waIntent.putExtra(Intent.EXTRA_TEXT, caption + " http://www.gamesite.example/memospeed.html" + linkSuffix);
			waIntent.setType("text/plain");
			waIntent.setPackage("com.whatsapp");
			startActivity(waIntent);
		} else {
			GamePreferences.showMessageDialog(ShareActivity.this, R.string.whatApp_not_found);
		}
	}

	public void shareToGooglePlus(View view, String title, String text, String linkSuffix) {
		shareTitle = linkSuffix;
		shareName = title;
		shareMessage = text;

		PlusShare.Builder builder = new PlusShare.Builder(this);
		builder.addCallToAction(linkSuffix, Uri.parse("https://play.google.com/store/apps/details?id=com.belrorex.memospeed"), title);
		builder.setContentUrl(Uri.parse("http://www.gamesite.example/memospeed.html"));
		// Set the content deep-link ID
		builder.setContentDeepLinkId(title, null, null, null);
		// Set the pre-filled content message
		builder.setText(text + " #" + getString(R.string.app_name));
		// Build the share intent
		Intent shareIntent = builder.getIntent();
		// The result comes back under requestPlusShare, which onActivityResult accepts without
		// further action.
		startActivityForResult(shareIntent, requestPlusShare);
	}

	public void shareToTwitter(View view, String caption, String linkSuffix, boolean allowToChooseTwitterApp) {
		if (!allowToChooseTwitterApp) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// Lists every activity accepting plain-text sends; the first whose package name
			// contains "twitter" gets the explicit intent and the loop stops, and if none matches
			// nothing is sent and no message is shown.
			List<ResolveInfo> otherActivities = getPackageManager().queryIntentActivities(sendIntent, 0);

			boolean twitterInstalled = false;

			String twitterPackage = "twitter";

			for (ResolveInfo ri : otherActivities) {
				if (ri.activityInfo.packageName.contains(twitterPackage)) {
					sendIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
					sendIntent.putExtra(Intent.EXTRA_TEXT, caption + " http://www.gamesite.example/memospeed.html" + linkSuffix + " #" + getString(R.string.app_name));
					twitterInstalled = true;
					break;
				}
			}

			if (twitterInstalled) {
				try {
					startActivityForResult(sendIntent, requestTwitter);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {

			// %23 is the percent-encoded hash sign, so the app name arrives as a hashtag instead
			// of starting a URL fragment.
			Uri intentUri = Uri.parse("https://twitter.com/intent/tweet?text=" + caption + " http://www.gamesite.example/memospeed.html" + linkSuffix + " %23" + getString(R.string.app_name));

			Intent twitterIntent = new Intent(Intent.ACTION_VIEW, intentUri);

			startActivity(twitterIntent);
		}

	}

	public void shareImage(String path) {
		// A null path is ignored; otherwise the path is remembered so the file can be deleted once
		// the chooser returns.
		if (path != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.just_playing));
			pendingImagePath = path;
			startActivityForResult(Intent.createChooser(intent, this.getResources().getString(R.string.ms_text_share_my_score)), requestImage);
		}
	}

	public void shareToFacebook(View view, String caption, String linkSuffix) {
		shareCaption = caption;
		shareLinkSuffix = linkSuffix;

		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), ShareDialogFeature.SHARE_DIALOG)) {
			// Publish the post using the Share Dialog
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(ShareActivity.this).setName(getString(R.string.app_name)).setLink("http://www.gamesite.example/memospeed.html" + linkSuffix).setPicture("http://www.gamesite.example/tl_files/site_files/images/site/memospeed_logo.png")
					.setDescription(getString(R.string.metadata_description)).setCaption(caption).build();
			// Tracking the pending call lets uiHelper deliver the dialog result to
			// ShareDialogCallback through onActivityResult.
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			// Fallback. For example, publish the post using the Feed Dialog
			Session session = Session.getActiveSession();

			// An opened or closed session goes straight to the feed dialog; a missing one is
			// opened with login UI allowed, and any other existing session, for example one still
			// in its created state, is opened for reading. Both opening paths report to
			// sessionCallback, which calls this method again once open.
			if (session != null && (session.isOpened() || session.isClosed())) {
				{
					Bundle params = new Bundle();
					params.putString("name", getString(R.string.app_name));
					params.putString("caption", caption);
					params.putString("description", getString(R.string.metadata_description));
					params.putString("link", "http://www.gamesite.example/memospeed.html" + linkSuffix);
					params.putString("picture", "http://www.gamesite.example/tl_files/site_files/images/site/memospeed_logo.png");

					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(ShareActivity.this, Session.getActiveSession(), params)).setOnCompleteListener(new FeedDialogListener(this)).build();
					feedDialog.show();
				}
			} else if (session == null) {
				// no session yet: open a new one
				Session.openActiveSession(this, true, sessionCallback);
			} else {
				session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If sign-in did not return RESULT_OK the pending flag is dropped, yet the client still
		// reconnects unless a connection is already in progress.
		if (requestCode == requestSignIn) {
			if (resultCode != Activity.RESULT_OK) {
				signInPending = false;
			}

			resolvingError = false;
			if (!playClient.isConnecting()) {
				playClient.connect();
			}
		} else if (requestCode == requestPlusShare) {
			// nothing to do
		} else if (requestCode == requestTwitter) {
			// nothing to do
		} else if (requestCode == requestImage) {
			// the shared image is no longer needed
			deleteSharedImage(pendingImagePath);
		} else {
			// Every code not handled above, including the native share dialog's, goes to uiHelper
			// with a new ShareDialogCallback.
			uiHelper.onActivityResult(requestCode, resultCode, data, new ShareDialogCallback(this));
		}
	}

	/* Component life cycle */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Facebook
		uiHelper = new UiLifecycleHelper(this, null);
		// Each later lifecycle callback forwards to uiHelper, so it has to be built here before
		// any of them run.
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		uiHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		uiHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

		uiHelper.onStop();
		// On stop, a connected client clears its default account and disconnects; an unset or
		// unconnected client is left alone.
		if (playClient != null) {
			if (playClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(playClient);
				playClient.disconnect();
			}
		}
	}

}
