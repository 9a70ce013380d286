package com.melvatia.drumpadmachine;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;

/**
 * The connection to the store's billing service and the queries of what was bought.
 */
final class PurchaseManager {

    abstract static class PurchaseCallback {
        abstract void onPurchase(String skuId);

        abstract void onFailure();
    }

    private static BillingClient client;
    private static boolean fixing;

    static boolean isReady() {
        return client != null && client.isReady();
    }

    /**
     * Connects, then queries the purchases; a failed connection goes to onFailure.
     */
    static void connect(final Activity activity, final boolean userAsked, final PurchaseCallback callback) {
        client = BillingClient.newBuilder(activity.getApplicationContext()).build();
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    queryPurchases(callback, new WeakReference<>(activity));
                else
                    callback.onFailure();
            }

            @Override
            public void onBillingServiceDisconnected() {
                callback.onFailure();
            }
        });
    }

    static void queryPurchases(PurchaseCallback callback, WeakReference<Activity> activityRef) {
        if (activityRef.get() == null || !isReady()) return;
        for (Purchase purchase : client.queryPurchases(BillingClient.SkuType.INAPP))
            callback.onPurchase(purchase.getSku());
    }

    /**
     * Fixing mode is on while purchases not yet saved are being restored.
     */
    static void setFixing(boolean isFixing, Activity activity) {
        fixing = isFixing;
    }
}
