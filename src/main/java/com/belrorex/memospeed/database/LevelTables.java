/*
 * Hands out a new key array per game on every call, indexed directly by position count, so a
 * caller that changes its copy affects no other caller.
 */
package com.belrorex.memospeed.database;

/**
 * Game keys, the mscol1 of mstable2 and the jbzit sent to the server, indexed by the number of
 * positions (5 to 20, the counts the position spinner offers). Each game has its own hundred, so
 * no key is shared.
 */
public class LevelTables {
    public static final int MIN_POSITIONS = 5;
    public static final int MAX_POSITIONS = 20;

    /**
     * Deep-link id handed to the Google+ share.
     */
    public static String shareLink = "memospeed";

    public static int[] getNumberGameKeys() {
        return keys(100);
    }

    public static int[] getLetterGameKeys() {
        return keys(200);
    }

    public static int[] getFruitGameKeys() {
        return keys(300);
    }

    private static int[] keys(int base) {
        // Length 21 so that index 20 is valid; indices 0 to 4 stay 0. Example: keys(200)[12] is
        // 200 + 12 = 212.
        int[] keys = new int[MAX_POSITIONS + 1];
        for (int count = MIN_POSITIONS; count <= MAX_POSITIONS; count++) {
            keys[count] = base + count;
        }
        return keys;
    }
}
