/*
 * Immutable pair of pixel coordinates: both values are fixed by the constructor and only read back
 * through the getters.
 */
package com.belrorex.memospeed.database;

/**
 * Centre of one bubble on the board, in pixels.
 */
public class GridPosition {
    private final int x;
    private final int y;

    public GridPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
