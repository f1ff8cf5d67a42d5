// Stand-in for the Google Play services API client (not served here).
package com.google.android.gms.common.api;

public interface GoogleApiClient {
    boolean isConnecting();

    boolean isConnected();

    void connect();

    void disconnect();
}
