/*
 * Keeps one shared "connecting to store" progress dialog, shown when a billing request starts and
 * dismissed on each later billing outcome, and records purchased product ids in shared
 * preferences. The dialog is held in a static field, so any screen's call can dismiss a dialog
 * that another screen opened.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melvatia.dubstepdrumpadmachine.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's screens, with the billing progress and purchase handlers they share.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Holds at most one dialog at a time and is null when none is showing.
     */
    private static ProgressDialog billingProgress;

    static void showBillingProgress(Activity activity) {
        // Dismissing first keeps a second call from leaving an earlier dialog on screen with no
        // reference left to close it.
        hideBillingProgress();
        billingProgress = ProgressDialog.show(activity, null, activity.getString(R.string.connecting_to_store), true);
    }

    private static void hideBillingProgress() {
        if (billingProgress != null) billingProgress.dismiss();
        billingProgress = null;
    }

    static void onBillingReady(Activity activity) {
        hideBillingProgress();
    }

    /**
     * Keeps the purchased product ids in the "purchases" pref.
     */
    static void handlePurchase(String skuId, Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Copied before adding because the stored set must not be changed in place; adding an id
        // that is already present changes nothing.
        Set<String> purchases = new HashSet<>(prefs.getStringSet("purchases", new HashSet<String>()));
        purchases.add(skuId);
        prefs.edit().putStringSet("purchases", purchases).apply();
    }

    static void onPurchasesUpdated(Activity activity) {
        hideBillingProgress();
    }

    static void onBillingUnavailable(Activity activity) {
        hideBillingProgress();
        Toast.makeText(activity, R.string.store_unavailable, Toast.LENGTH_LONG).show();
    }
}
