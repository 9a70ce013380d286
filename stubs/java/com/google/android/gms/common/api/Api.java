// Stand-in for the Google Play services sign-in and Play Games SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. 
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
