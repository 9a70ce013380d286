// Stand-in for the Google Play services sign-in and Play Games SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. The player is the signed-in account; event increments are counted.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final Api API = new Api("Games.API");

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        if (!client.isConnected()) throw new SecurityException("not signed in");
        return client.getAccount().name;
    }

    public static class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            final String name = getCurrentAccountName(client);
            return new Player() {
                @Override
                public String getName() {
                    return null;
                }

                @Override
                public String getDisplayName() {
                    return name.split("@")[0];
                }
            };
        }
    }

    public static class Events {
        static final Map<String, Integer> counts = new HashMap<>();

        public static void increment(GoogleApiClient client, String eventId, int increment) {
            Integer count = counts.get(eventId);
            counts.put(eventId, (count == null ? 0 : count) + increment);
        }
    }
}
