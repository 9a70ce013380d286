// Stand-in for the Merlin network-state library (not served), which is an outside service that is not rebuilt here:
// only the members this app calls. The builder asks for connect and disconnect callbacks; register
// keeps a callback.
package com.novoda.merlin;

import android.content.Context;

import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final List<Object> callbacks = new ArrayList<>();

    public void registerConnectable(Connectable connectable) {
        callbacks.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        callbacks.add(disconnectable);
    }

    public static class Builder {
        public Builder withConnectableCallbacks() {
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin();
        }
    }
}
