/*
 * Shows the rate-the-app prompt and handles its three buttons; two of them store a "do_not_rate"
 * flag in the "prefs" preferences so the prompt can be skipped later.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melvatia.dubstepdrumpadmachine.R;

public class AskForRatingActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_rating);
    }

    public void notAskAgain(final View view) {
        final SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
        editor.putBoolean("do_not_rate", true);
        editor.apply();
        finish();
    }

    /**
     * Writes no flag, so the prompt can come back.
     */
    public void later(final View view) {
        finish();
    }

    public void rate(final View view) {
        final SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
        // The flag is queued with apply() before rateApp runs, so it is stored even if rating is
        // left unfinished.
        editor.putBoolean("do_not_rate", true);
        editor.apply();
        AppDialogs.rateApp(this);
        finish();
    }
}
