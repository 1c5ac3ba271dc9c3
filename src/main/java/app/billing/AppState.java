/*
 * Creates the app-wide state once at startup: the constructor publishes itself and the activity
 * through static fields, creates the stats reporter and the billing manager for the fixed SKU
 * list, then reads the rate-it values from the "settings" preferences.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import app.engine.BaseActivity;

public final class AppState {

    public static final String skus[] = {"05_hide_ads_sku", "05_no_hints_sku", "05_upgrade_sku", "stub_sku_05"};

    public static AppState instance;

    public static BaseActivity context;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public final BillingManager billing;

    // Rate It
    public int rateItCountLevel;
    public boolean rateItDone;

    public AppState(BaseActivity context) {
        instance = this;

        // context is static, so this sets the activity that every other reader of AppState.context
        // sees.
        this.context = context;

        StatsReporter.instance = new StatsReporter();

        billing = new BillingManager(this.context, skus);

        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        rateItCountLevel = prefs.getInt("rateItCountLevs", 0);
        rateItDone = prefs.getBoolean("rateItDone", false);
    }
}
