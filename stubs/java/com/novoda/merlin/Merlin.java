// Stand-in for the Merlin network-state library (not served), which is an outside service that is not rebuilt here:
// only the members this app calls. Under the names the app calls: a() and b() ask for connect and
// disconnect callbacks, a(callback) registers one.
package com.novoda.merlin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final List<Object> callbacks = new ArrayList<>();

    public void a(com.novoda.merlin.c.b.b connectable) {
        callbacks.add(connectable);
    }

    public void a(com.novoda.merlin.c.c.b disconnectable) {
        callbacks.add(disconnectable);
    }

    public static class Builder {
        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin();
        }
    }
}
