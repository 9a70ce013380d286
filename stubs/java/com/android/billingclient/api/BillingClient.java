// Stand-in for Google Play Billing, an outside service that is not rebuilt here: only the
// members this app calls. It connects, and answers that nothing was bought.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface BillingResponse {
        int OK = 0;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private boolean ready;

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>();
    }
}
