// Stand-in for the Google+ sign-in API (not served here): it keeps no account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public interface Account {
        void clearDefaultAccount(GoogleApiClient client);
    }

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    };
}
