// Stand-in for the Facebook SDK's session states (not served here).
package com.facebook;

/**
 * Only three states exist here; the SDK also has opening, token and failure states.
 */
public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
