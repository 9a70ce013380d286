// Stand-in for Google Play Billing, an outside service that is not rebuilt here: only the
// members this app calls.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
