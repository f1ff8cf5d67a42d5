/*
 * Tests ServerSync's JSON handlers and PrefsCipher directly, using hand-built answer strings
 * instead of network traffic. Each handler writes into a different store: the activity's settings,
 * static GamePreferences or GameActivity fields, the shared preference file, or a StatsDatabase
 * table. The status field decides whether an answer is applied. Static state such as sessionLabel
 * and dbHelper lives across tests, so these expectations assume it has not been set by earlier
 * code.
 */
package com.belrorex.memospeed.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.Waits;
import com.belrorex.memospeed.custom.PrefsCipher;
import com.belrorex.memospeed.database.StatsDatabase;
import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.GamePreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preference file the handlers write to, so the tests can read back what was
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);

    @After
    public void drain() {
        Waits.drain();
    }

    /**
     * For example, answer("jvcar", ",\"lzohf\":9") gives {"hkowh":{"qronc":"jvcar","lzohf":9}}.
     * The extra part must be empty or begin with a comma.
     */
    static String answer(String status, String extra) {
        return "{\"hkowh\":{\"qronc\":\"" + status + "\"" + extra + "}}";
    }

    @Test
    public void gameResponseFillsOnlyTheGivenCommunitySlotsOrAsksForARestore() throws Exception {
        // The activity is built with no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.getSettings().setCommunityCurrentPerformance(new long[] {1, 2, 3});
        // Starting from {1, 2, 3}, an answer with only opfiu 4000 and lzohf 9 gives {4000, 2, 9}:
        // the first and third slots change and the absent key leaves the middle one as it was.
        ServerSync.applyGameResponse(answer("jvcar", ",\"opfiu\":4000,\"lzohf\":9"), game);
        assertArrayEquals(new long[] {4000, 2, 9}, game.getSettings().getCommunityCurrentPerformance());
        assertFalse(game.getSettings().isPendingRestore());
        // A vaaff status changes no slots but marks a pending restore.
        ServerSync.applyGameResponse(answer("vaaff", ""), game);
        assertTrue(game.getSettings().isPendingRestore());
        // JSON without the outer object is not swallowed and surfaces as JSONException.
        assertThrows(JSONException.class, () -> ServerSync.applyGameResponse("{}", game));
    }

    @Test
    public void configAndInstallAnswersApplyOnlyWhenTaken() throws Exception {
        // A vaaff answer leaves sessionLabel null and jvcar sets it. Likewise, recordInstall
        // writes cuupz and laowx only for jvcar.
        ServerSync.applyConfig(answer("vaaff", ",\"blvqn\":\"L1\""));
        assertEquals(null, GamePreferences.sessionLabel);
        ServerSync.applyConfig(answer("jvcar", ",\"blvqn\":\"L2\""));
        assertEquals("L2", GamePreferences.sessionLabel);

        ServerSync.recordInstall(answer("vaaff", ""), app);
        assertFalse(prefs.contains("cuupz"));
        ServerSync.recordInstall(answer("jvcar", ""), app);
        assertTrue(prefs.getBoolean("cuupz", false));
        assertEquals(ServerSync.getVersionCode(app), prefs.getInt("laowx", -1));
    }

    @Test
    public void adRecordIsUpsertedByItsId() throws Exception {
        // dbHelper is a static field, so it is given a fresh database before records are stored.
        ServerSync.dbHelper = new StatsDatabase(app);
        String image = android.util.Base64.encodeToString(new byte[] {1, 2, 3}, android.util.Base64.DEFAULT);
        // Two jvcar answers share jhcfp 5, so they end in one row holding the second's values, k2
        // and b. The vaaff answer with 6 adds none. The Base64 text is stored decoded, as the blob
        // {1, 2, 3}.
        ServerSync.storeRecord(answer("jvcar", ",\"dqesi\":\"" + image + "\",\"jhcfp\":5,\"abxru\":\"a\",\"kgghw\":\"k1\""), app);
        ServerSync.storeRecord(answer("jvcar", ",\"dqesi\":\"" + image + "\",\"jhcfp\":5,\"abxru\":\"b\",\"kgghw\":\"k2\""), app);
        ServerSync.storeRecord(answer("vaaff", ",\"jhcfp\":6"), app);
        Cursor rows = ServerSync.dbHelper.getReadableDatabase().rawQuery("SELECT mscol1, mscol2, mscol3, mscol4 FROM mstable1", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(5, rows.getLong(0));
        assertEquals("k2", rows.getString(1));
        assertArrayEquals(new byte[] {1, 2, 3}, rows.getBlob(2));
        assertEquals("b", rows.getString(3));
        rows.close();
        // No cursor from RecordUpserter may stay open after the upserts.
        assertEquals(0, com.belrorex.memospeed.database.StatsDatabaseTest.openCursorsFrom("RecordUpserter"));
    }

    @Test
    public void playerSyncStoresTheIdEvenWhenALaterKeyIsMissing() {
        PrefsCipher.initKeys(app);
        // The answer lacks a later key, so the call throws, yet devnz 42 and the unqte flag have
        // already been saved by then.
        assertThrows(JSONException.class, () -> ServerSync.applyPlayerSync("{\"devnz\":42,\"pcykk\":\"p\"}", app));
        assertEquals(42, GamePreferences.getDevId(app));
        assertTrue(prefs.getBoolean("unqte", false));
    }

    @Test
    public void prefsCipherStoresUnderAnEncryptedNameAndLoadsBack() {
        PrefsCipher.initKeys(app);
        PrefsCipher.storeLong(app, "devnz", 1234567);
        assertEquals(1234567, PrefsCipher.loadLong(app, "devnz", -1));
        assertEquals(-1, PrefsCipher.loadLong(app, "other", -1));
        // The plain key name must not appear in the file, and no stored value may equal the
        // number's plain text.
        assertFalse(prefs.contains("devnz"));
        for (Object value : prefs.getAll().values()) {
            assertNotEquals("1234567", value);
        }
    }

    @Test
    public void failedRequestClearsTheInProcessFlags() throws Exception {
        GameActivity.deviceInfoPending = true;
        GameActivity.scorePending = true;
        // A true return with the pending flags reset after draining shows that the request was
        // accepted and that its failure cleared both static flags.
        assertTrue(ServerSync.sendIfOnline(app, new JSONObject().put("ltzsd", "unknown"), null));
        Waits.drain();
        assertFalse(GameActivity.deviceInfoPending);
        assertFalse(GameActivity.scorePending);
    }
}
