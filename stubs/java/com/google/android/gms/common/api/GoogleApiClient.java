// Stand-in for the Google Play services sign-in and Play Games SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. A connect answers from the device: offline fails without a resolution,
// no Google account fails with one (the account picker), and an account signs in.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import standins.DeviceState;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private Account account;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.add(c);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.add(l);
    }

    /**
     * Answers synchronously in this stub: the failed listeners or the connection callbacks run
     * before connect returns, unlike Play services, whose connect returns at once and connects in
     * the background.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        ConnectionResult failure = null;
        if (DeviceState.offline(context)) {
            failure = new ConnectionResult(ConnectionResult.NETWORK_ERROR, null);
        } else if (accounts.length == 0) {
            PendingIntent picker = PendingIntent.getActivity(context, 0,
                    AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null),
                    PendingIntent.FLAG_IMMUTABLE);
            failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker);
        }
        if (failure != null) {
            for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(failure);
            return;
        }
        account = accounts[0];
        for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    }

    public void disconnect() {
        account = null;
    }

    /**
     * Always false in this stub, since connect finishes before returning; the Play services client
     * reports true while a connection is under way.
     */
    public boolean isConnecting() {
        return false;
    }

    public boolean isConnected() {
        return account != null;
    }

    public Account getAccount() {
        return account;
    }
}
