// Stand-in for the Merlin network-state library (not served), which is an outside service that is not rebuilt here:
// only the members this app calls. Under the name the app calls: a connect callback.
package com.novoda.merlin.c.b;

public interface b {
}
