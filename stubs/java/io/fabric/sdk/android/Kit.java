// Stand-in for the Crashlytics and Fabric crash reporting SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. A kit is what Fabric is started with.
package io.fabric.sdk.android;

public abstract class Kit {
}
