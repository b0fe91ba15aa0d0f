// Stand-in for Google Play services' GoogleApiClient, which is not rebuilt here: connect signs in
// with the device's Google account (AccountManager, type com.google); with none, the failure's
// resolution is the system's account chooser. Callbacks arrive on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Unlike Play services, connect here only looks for a com.google account in AccountManager,
 * posting to the main looper. When there is none, it fails with SIGN_IN_REQUIRED, with the account
 * chooser as the resolution.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        /**
         * addApi and addScope ignore their argument here, while the real builder records the API
         * or scope it connects.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private static final String TYPE = "com.google";
    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;
    /** The signed-in account's name, null once cleared. */
    public String account;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) return;
            Account[] accounts = AccountManager.get(context).getAccountsByType(TYPE);
            if (accounts.length > 0) {
                account = accounts[0].name;
                connected = true;
                if (callbacks != null) callbacks.onConnected(null);
            } else if (failedListener != null) {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        AccountManager.newChooseAccountIntent(null, null, new String[]{TYPE}, null, null, null, null)));
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
