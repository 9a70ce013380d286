// Stand-in for the Crashlytics and Fabric crash reporting SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. 
package com.crashlytics.android.core;

public class CrashlyticsCore {
    final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
