// Stand-in for the Google Play Billing library (ProxyBillingActivity): billing is not rebuilt here.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/** The store's page for a buy. The buyer leaves it unpaid: it answers "cancelled" (1) to the client's result receiver and closes. */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        // Unlike the library, no purchase flow runs; always 1.
        receiver.send(1, null);
        finish();
    }
}
