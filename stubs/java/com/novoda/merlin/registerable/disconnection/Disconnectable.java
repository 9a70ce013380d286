// Stand-in for the Merlin network-state library (not served), which is an outside service that is not rebuilt here:
// only the members this app calls. A disconnect callback.
package com.novoda.merlin.registerable.disconnection;

public interface Disconnectable {
}
