/*
 * Keeps one static GoogleApiClient for the Games API and reports sign-in results to an AdProvider
 * through onSuccess or onFailure. signIn checks Play services, then builds and connects the client
 * when none is active. Connection failures are either reported, or answered with a resolution or
 * an error dialog, guarded by the shared AppConfig.resolutionPending flag. The other methods all
 * act on that same client, so they expect signIn to have run first.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

class GamesHelper {

    /**
     * Shared by every method; signIn replaces it only when it is missing or is neither connecting
     * nor connected.
     */
    private static GoogleApiClient client;

    static void signIn(final Activity activity, final boolean resolveErrors, final AppConfig.AdProvider adProvider) {

        final Application application = activity.getApplication();

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application);

        if (resultCode == ConnectionResult.SUCCESS) {

            // A new client is built only when none exists or the old one is idle; the callbacks
            // below capture this call's activity, resolveErrors and adProvider.
            if (client == null || (!client.isConnecting() && !client.isConnected())) {

                GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        if (adProvider != null) adProvider.onSuccess();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A connection that drops after succeeding is reported to this call's
                        // adProvider as a failure.
                        if (adProvider != null) adProvider.onFailure();
                    }
                };

                GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // Without resolveErrors a failure is only reported, and no dialog or
                        // resolution is started.
                        if (!resolveErrors) {
                            if (adProvider != null) {
                                adProvider.onFailure();
                            }
                            return;
                        }

                        // While a resolution or error dialog is pending, later failures are
                        // ignored entirely and adProvider hears nothing.
                        if (!AppConfig.resolutionPending) {
                            if (result.hasResolution()) {
                                try {
                                    // The flag is set and adProvider is stored with
                                    // DrumPadMachineApplication before the resolution activity
                                    // starts; neither onSuccess nor onFailure is called on this
                                    // path.
                                    AppConfig.resolutionPending = true;
                                    DrumPadMachineApplication.setAdProvider(adProvider);
                                    result.startResolutionForResult(activity, 7517);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the resolution intent can't be sent, the flag is
                                    // cleared and the connect retried, so a repeat failure is
                                    // handled again.
                                    AppConfig.resolutionPending = false;
                                    client.connect();
                                }
                            } else {
                                // With no resolution available, the error dialog is shown, the
                                // flag is set and the failure is reported at once.
                                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 1594).show();

                                AppConfig.resolutionPending = true;
                                if (adProvider != null) adProvider.onFailure();
                            }
                        }
                    }
                };

                client = new GoogleApiClient.Builder(application)
                        .addApi(Games.API)
                        .build();

                // Both listeners are registered before connect, so the outcome of this connect
                // reaches them.
                client.registerConnectionCallbacks(connectionCallbacks);
                client.registerConnectionFailedListener(onConnectionFailedListener);
                client.connect();

            } else {
                // While a connect is still in progress, nothing is reported to this call's
                // adProvider; only the callbacks from the call that built the client will fire.
                if (client != null && client.isConnected() && adProvider != null) {
                    adProvider.onSuccess();
                }
            }
        } else {
            // When Play services are missing or unusable, the failure is reported first, and the
            // platform error dialog is shown only when resolveErrors is set.
            if (adProvider != null) adProvider.onFailure();
            if (resolveErrors) {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 1594).show();
            }
        }
    }

    static void signOut(final Context context) {
        // Sign-out and disconnect happen only for a connected client.
        if (client.isConnected()) {
            Games.signOut(client);
            client.disconnect();
        }
    }

    static String getAccountName() {
        try {
            // A SecurityException from this call yields null instead of propagating.
            return Games.getCurrentAccountName(client);
        } catch (SecurityException e) {
            return null;
        }
    }

    static String getPlayerName() {
        Player player = Games.Players.getCurrentPlayer(client);

        String name = player.getName();

        // When getName returns null, the player's display name is used instead.
        if (name == null) {
            name = player.getDisplayName();
        }

        return name;
    }

    static boolean isConnected() {
        // Returns false before signIn has built a client.
        return client != null && client.isConnected();
    }

    static void incrementEvent(final String eventId, final int increment) {
        Games.Events.increment(client, eventId, increment);
    }
}
