// Stand-in for the Google Play Billing library (ProxyBillingActivity): billing is not rebuilt here.
package com.android.billingclient.api;

import android.app.Activity;

/** The activity that runs a buy flow; never started, as the stand-in client never connects. */
public class ProxyBillingActivity extends Activity {
}
