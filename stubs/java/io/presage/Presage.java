// Stand-in for the Ogury Presage SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage INSTANCE = new Presage();

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) { }

    public void start() { }
}
