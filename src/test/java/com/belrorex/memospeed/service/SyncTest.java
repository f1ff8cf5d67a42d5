/*
 * Robolectric tests of how the game syncs with its server: device registration on first launch, a
 * score resent after a refused session, logout on pause, the Play services token and install
 * record, push messages, and the app's own ad fallback when offline or online. The tests share
 * state through the app's preferences file, the static session fields of GamePreferences and the
 * stats database. Each step that starts background work is therefore followed by Waits.drain
 * before its asserts, and the After hook drains again so that nothing left over from one test runs
 * into the next.
 */
package com.belrorex.memospeed.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.Waits;
import com.belrorex.memospeed.database.RecordUpserter;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.GamePreferences;
import com.belrorex.memospeed.game.SplashActivity;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the app uses, named by R.string.preference_file_key, in mode
     * 0 (private), so the tests can read the app's raw keys directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);

    @After
    public void drain() {
        Waits.drain();
    }

    /**
     * setup() takes GameActivity through create, start and resume. The drain lets the work that
     * launch starts finish before the caller reads any state.
     */
    static ActivityController<GameActivity> game() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Waits.drain();
        return controller;
    }

    /**
     * Gives real PNG bytes from an 8x8 ARGB bitmap, so stored ad rows have an image the app can
     * decode. The quality of 100 has no effect on lossless PNG.
     */
    static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void storeAd(Context context, long id, String link) throws Exception {
        RecordUpserter.upsert(new StatsDatabase(context).getWritableDatabase(), id,
                URLEncoder.encode(link, "UTF-8"), "spring", png());
    }

    @Test
    public void deviceInfoIsSentOnceAndItsIdKeptEncrypted() {
        game();
        long id = GamePreferences.getDevId(app);
        assertTrue(id > 0);
        // After a first launch with a network, "unqte" is set and "devnz" is absent. No preference
        // value equals the id as text, so the id is never kept in clear.
        assertTrue(prefs.getBoolean("unqte", false));
        assertFalse(prefs.contains("devnz"));
        assertFalse(prefs.getAll().containsValue(String.valueOf(id)));
        assertNotNull(GamePreferences.sessionLabel);

        // A second launch must give the same id, showing that registration is not redone once the
        // id is held.
        game();
        assertEquals(id, GamePreferences.getDevId(app));
    }

    @Test
    public void refusedScoreSyncsThePlayerAndIsSentAgainBeforeTheStats() {
        ActivityController<GameActivity> controller = game();
        GameActivity game = controller.get();
        String label = GamePreferences.sessionLabel;
        // As after a restart: the cached label and text are gone, so the server refuses the score.
        GamePreferences.sessionKey = null;
        GamePreferences.sessionLabel = null;
        com.belrorex.memospeed.game.RoundTest.visible(controller);
        com.belrorex.memospeed.game.RoundTest.win(game, R.id.ze, 11);
        assertNotNull(GamePreferences.sessionLabel);
        assertFalse(label.equals(GamePreferences.sessionLabel));
        assertFalse(game.getSettings().isPendingRestore());
        // With one score held, the count at index 2 is 1, and the figure at index 0 equals this
        // player's own chrono.
        assertEquals(1, game.getSettings().getCommunityCurrentPerformance()[2]);
        assertEquals(game.getSettings().getMyCurrentChrono(), game.getSettings().getCommunityCurrentPerformance()[0]);
    }

    @Test
    public void pauseSendsTheLogoutAndClearsTheCachedValues() {
        ActivityController<GameActivity> controller = game();
        assertNotNull(GamePreferences.sessionLabel);
        // Pausing must null both cached statics once the drain has let the logout go out.
        controller.pause();
        Waits.drain();
        assertNull(GamePreferences.sessionKey);
        assertNull(GamePreferences.sessionLabel);
    }

    @Test
    public void launchWithPlayServicesStoresATokenAndLaterSendsTheInstallRecord() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Waits.drain();
        // Without the Play services package, the splash stores no "mytfh" token.
        assertNull(prefs.getString("mytfh", null));

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Registering a package named com.google.android.gms with the shadow package manager is
        // enough to make the next launch see Play services.
        shadowOf(app.getPackageManager()).installPackage(services);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Waits.drain();
        assertNotNull(prefs.getString("mytfh", null));
        assertTrue(GamePreferences.getDevId(app) > 0);

        // Setting "cuupz" to false and removing "laowx" makes the third launch send the install
        // record again. Afterwards "laowx" must hold the app's version code and "cuupz" must be
        // true.
        prefs.edit().putBoolean("cuupz", false).remove("laowx").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Waits.drain();
        assertTrue(prefs.getBoolean("cuupz", false));
        assertEquals(ServerSync.getVersionCode(app), prefs.getInt("laowx", -1));
    }

    static Intent push(JSONObject payload) {
        // Builds the GCM receive intent with the JSON payload, as text, in the "flrix" extra.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("flrix", payload.toString());
    }

    static Intent deliver(Application app, Intent message) {
        // The package category is added so that the app's receiver matches the broadcast.
        app.sendOrderedBroadcast(message.addCategory(app.getPackageName()), null);
        Waits.idle(10);
        // Robolectric only records startService calls, so the helper checks that GcmMessageService
        // was the target. It then builds that service and calls onHandleIntent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageService.class.getName(), started.getComponent().getClassName());
        Robolectric.setupService(GcmMessageService.class).onHandleIntent(started);
        Waits.drain();
        return started;
    }

    @Test
    public void pushMessagesStoreTheAdSettingsAndRecordOrPostANotification() throws Exception {
        game();
        // A type 1 payload sets the two flags and saves 7 in "klxsu". It also stamps "uqpar" with
        // the current time, which is checked as within 60000 ms (one minute). It stores ad row 7
        // with its name, a nonempty image and an encoded https link.
        deliver(app, push(new JSONObject().put("eddja", 1).put("fjyrz", 1).put("jabaw", 1).put("xfihw", 7)
                .put("jhcfp", 7).put("kgghw", "spring")));
        assertTrue(prefs.getBoolean("kxdts", false));
        assertTrue(prefs.getBoolean("ldltc", false));
        assertEquals(7, prefs.getLong("klxsu", 0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("uqpar", 0) < 60000);
        Cursor ad = ServerSync.dbHelper.getReadableDatabase().rawQuery("SELECT mscol2, mscol3, mscol4 FROM mstable1 WHERE mscol1=7", null);
        assertTrue(ad.moveToFirst());
        assertEquals("spring", ad.getString(0));
        assertTrue(ad.getBlob(1).length > 0);
        assertTrue(ad.getString(2).startsWith("https%3A%2F%2F"));
        ad.close();

        // A type 2 payload posts exactly one notification, and its content intent opens
        // SplashActivity.
        deliver(app, push(new JSONObject().put("eddja", 2).put("ottkm", "A new record to beat").put("yhoza", "Play now")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A payload that is not valid JSON must leave the count at one and not throw out of the
        // delivery.
        deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("flrix", "{eddja"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void failedBannerShowsTheOwnAdWhoseTapOpensItsLink() throws Exception {
        storeAd(app, 3, "https://www.gamesite.example/ads/3");
        GameActivity game = game().get();
        LinearLayout container = game.findViewById(R.id.adMobView);
        // The banner stays at index 0 and the stored own ad is added after it at index 1. A tap on
        // the container opens the stored link, decoded.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(container.getChildAt(1) instanceof ImageView);
        container.performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.gamesite.example/ads/3", open.getDataString());
    }

    @Test
    public void flaggedAdShowsOnResumeForADayAndImagesAreRecycled() throws Exception {
        storeAd(app, 3, "https://www.gamesite.example/ads/3");
        storeAd(app, 4, "https://www.gamesite.example/ads/4");
        // Both ads are stored, and the flag points at id 4, stamped one hour (3600000 ms) ago.
        // That is within the day, so on resume the container must hold only image views showing ad
        // 4.
        prefs.edit().putBoolean("kxdts", true).putBoolean("ldltc", true).putLong("klxsu", 4)
                .putLong("uqpar", System.currentTimeMillis() - 3600000).commit();
        ActivityController<GameActivity> controller = game();
        LinearLayout container = controller.get().findViewById(R.id.adMobView);
        // The image is taken before destroy so that its bitmap can be checked as recycled
        // afterwards.
        ImageView ad = (ImageView) container.getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            assertTrue(container.getChildAt(i) instanceof ImageView);
        }
        container.performClick();
        assertEquals("https://www.gamesite.example/ads/4", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        controller.pause().stop().destroy();
        assertTrue(((BitmapDrawable) ad.getDrawable()).getBitmap().isRecycled());

        // Moving the stamp back 86400000 + 60000 ms puts it one minute past a day. The next launch
        // must then clear "kxdts" and put the banner back at index 0.
        prefs.edit().putLong("uqpar", System.currentTimeMillis() - 86400000 - 60000).commit();
        GameActivity later = game().get();
        assertFalse(prefs.getBoolean("kxdts", true));
        assertTrue(((LinearLayout) later.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineNothingIsSent() {
        // A null active network makes the device look offline. Registration then never happens:
        // the id stays -1, "unqte" stays unset, no label is cached, and sendIfOnline returns
        // false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game();
        assertEquals(-1, GamePreferences.getDevId(app));
        assertFalse(prefs.getBoolean("unqte", false));
        assertNull(GamePreferences.sessionLabel);
        assertFalse(ServerSync.sendIfOnline(app, new JSONObject(), null));
    }
}
