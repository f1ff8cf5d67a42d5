/*
 * Exercises the stats store on a fresh Robolectric database. All 48 LevelTables keys load as seven
 * zero figures and a null history, and saves merge into a row rather than replace it. An unknown
 * key loads a four-element array, and loadRecord must leave no cursor open.
 */
package com.belrorex.memospeed.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class StatsDatabaseTest {
    @Test
    public void everyGameKeyHasARowThatRoundTripsWithoutZeroOverwrites() {
        StatsDatabase db = new StatsDatabase(RuntimeEnvironment.getApplication());
        int[][] tables = {LevelTables.getNumberGameKeys(), LevelTables.getLetterGameKeys(), LevelTables.getFruitGameKeys()};
        java.util.HashSet<Integer> keys = new java.util.HashSet<>();
        for (int[] table : tables) {
            for (int count = 5; count <= 20; count++) {
                keys.add(table[count]);
                List record = db.loadRecord(table[count]);
                assertArrayEquals(new long[7], (long[]) record.get(0));
                assertNull(record.get(1));
            }
        }
        // 16 counts times 3 games; a shared key would shrink the set.
        assertEquals(48, keys.size());

        int key = LevelTables.getFruitGameKeys()[12];
        db.saveRecord(key, 1, 2, 3, 4, 5, 6, 7, new long[] {5, 7, 9});
        // The zeros keep the earlier 1, 3, 4, 5, 6 and 7, the non-zero 20 replaces 2, and the null
        // history keeps {5, 7, 9}.
        db.saveRecord(key, 0, 20, 0, 0, 0, 0, 0, null);
        List record = db.loadRecord(key);
        assertArrayEquals(new long[] {1, 20, 3, 4, 5, 6, 7}, (long[]) record.get(0));
        assertArrayEquals(new long[] {5, 7, 9}, (long[]) record.get(1));
        // An empty array, unlike null, does replace the history.
        db.saveRecord(key, 0, 0, 0, 0, 0, 0, 0, new long[0]);
        assertArrayEquals(new long[0], (long[]) db.loadRecord(key).get(1));

        List missing = db.loadRecord(999);
        assertEquals(4, ((long[]) missing.get(0)).length);
        assertNull(missing.get(1));
        assertEquals(0, openCursorsFrom("loadRecord"));
    }

    /** Cursors that the named app method opened and left open. */
    public static long openCursorsFrom(String method) {
        // Any stack frame whose text contains the name counts, so a short name may match more
        // methods than intended.
        return ShadowCloseGuard.getErrors().stream().filter(t -> t.getMessage().contains("AbstractCursor")
                && java.util.Arrays.toString(t.getStackTrace()).contains(method)).count();
    }
}
