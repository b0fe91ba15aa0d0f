// Stand-in for Google+ sign-in's Plus, which is not rebuilt here: the account calls act on the
// GoogleApiClient stand-in's signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            client.account = null;
        }

        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.account = null;
            client.disconnect();
            return new PendingResult<>(new Status(0));
        }

        public static String getAccountName(GoogleApiClient client) {
            return client.account;
        }
    }
}
