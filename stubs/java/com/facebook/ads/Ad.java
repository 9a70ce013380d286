// Stand-in for the Facebook Audience Network SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.facebook.ads;

public interface Ad {
}
