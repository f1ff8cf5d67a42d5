/*
 * Robolectric tests for GameActivity's share flows and GamePreferences' rate prompt and store
 * links. Nothing real is launched: the shadow package manager makes target apps look installed or
 * resolvable, and the shadow activity hands back the intents the code started. The helpers install
 * and handler build those fake package entries. Each test reads the newest dialog or started
 * intent right after the action that should produce it.
 */
package com.belrorex.memospeed.game;

import static com.belrorex.memospeed.game.RoundTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.Waits;
import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @After
    public void drain() {
        Waits.drain();
    }

    /**
     * Passes a null view, as when the dialog is opened without a click source, and assumes the
     * share dialog is the newest one shown.
     */
    static Dialog openShareDialog(GameActivity game) {
        game.openShareDialog(null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Registers only a bare PackageInfo, so lookups by package name succeed while no activity
     * resolves for it.
     */
    static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a resolve entry whose activity name is the package plus ".Main", for example
     * "com.whatsapp.Main", giving the shadow a target to resolve an intent to.
     */
    static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void ratePromptShowsEveryFifthCallUntilRated() {
        GameActivity game = launch();
        RoundTest.win(game, R.id.ze, 5);
        // The counter is read straight from the preference file under the key tielt; mode 0 is
        // MODE_PRIVATE.
        assertEquals(1, game.getSharedPreferences(game.getString(R.string.preference_file_key), 0).getInt("tielt", 0));
        Dialog before = ShadowDialog.getLatestDialog();
        for (int call = 2; call <= 4; call++) {
            GamePreferences.showRatePromptIfDue(game);
        }
        // ShadowDialog keeps the last created dialog, so an unchanged reference is how "no new
        // prompt" is checked.
        assertSame(before, ShadowDialog.getLatestDialog());
        GamePreferences.showRatePromptIfDue(game);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The neutral button closes the prompt without rating and without starting any activity.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Waits.idle(10);
        assertFalse(prompt.isShowing());
        assertFalse(GamePreferences.isRatingDone(game));
        assertNull(shadowOf(game).getNextStartedActivity());

        for (int call = 6; call <= 10; call++) {
            GamePreferences.showRatePromptIfDue(game);
        }
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting both sets the rated flag and opens the app's store page.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.idle(10);
        assertTrue(GamePreferences.isRatingDone(game));
        assertEquals("market://details?id=com.belrorex.memospeed", shadowOf(game).getNextStartedActivity().getDataString());
        for (int call = 11; call <= 15; call++) {
            GamePreferences.showRatePromptIfDue(game);
        }
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void whatsAppSharesWhenInstalledAndTellsWhenNot() {
        GameActivity game = launch();
        openShareDialog(game).findViewById(R.id.share_whatsapp).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.whatApp_not_found), ((TextView) message.findViewById(R.id.cN)).getText().toString());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The shadow resolves only an intent equal to this one, so the install check must ask for
        // a MAIN launcher intent limited to the package.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), handler("com.whatsapp"));
        openShareDialog(game).findViewById(R.id.share_whatsapp).performClick();
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(game.getString(R.string.share_prefilled_text)));
    }

    @Test
    public void twitterAndGooglePlusOpenTheirShareIntents() {
        GameActivity game = launch();
        openShareDialog(game).findViewById(R.id.share_twitter).performClick();
        Intent tweet = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        openShareDialog(game).findViewById(R.id.share_google_plus).performClick();
        Intent plus = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertEquals(game.getString(R.string.share_prefilled_text) + " #MemoSpeed", plus.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookUsesTheAppWhenPresentElseASessionAndTheFeedDialog() {
        GameActivity game = launch();
        openShareDialog(game).findViewById(R.id.share_facebook).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed instanceof WebDialog);
        assertTrue(feed.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Only a PackageInfo is added, with no resolvable activity, so package presence alone must
        // select the app path.
        install(game, "com.facebook.katana");
        openShareDialog(game).findViewById(R.id.share_facebook).performClick();
        Intent post = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", post.getPackage());
        assertEquals(game.getString(R.string.share_prefilled_caption), post.getStringExtra("caption"));
    }

    @Test
    public void captureAndShareOffersTheImageAndRemovesItWhenTheShareReturns() {
        GameActivity game = launch();
        RoundTest.win(game, R.id.ze, 5);
        game.findViewById(R.id.un).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);

        // Delivering the chooser's result is what triggers the scan of the image path.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Waits.drain();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.toString()));
        // The host's scanner records the scan but calls no one back: the scan's listener is called
        // as the scanner would.
        new MediaDeleteListener(new MediaScanTask(game, image.toString())).onScanCompleted(image.toString(), image);
        // Removal through the content resolver, under the same URI that was shared, is what cleans
        // up the image.
        assertTrue(shadowOf(game.getContentResolver()).getDeletedUris().contains(image));
    }

    @Test
    public void storePagesFallBackToTheWebWithoutAStoreApp() {
        GameActivity game = launch();
        // With activity checks on, starting an intent that nothing resolves throws. With no store
        // app present, that failure pushes the code to the web fallback, where a browser handler
        // is registered only for the exact web URL.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrorex.memospeed"));
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, handler("com.android.browser"));
        GamePreferences.openAppStorePage(game);
        assertEquals(web.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());

        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(search, handler("com.android.browser"));
        GamePreferences.openDeveloperStore(game);
        assertEquals(search.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
    }
}
