// Stand-in for the Chartboost SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE, ALL
    }
}
