// Stand-in for the Google Play Billing library (BillingBroadcastReceiver): billing is not rebuilt here.
package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The purchases-updated receiver; the stand-in client never registers it. */
public class y extends BroadcastReceiver {
    /** True while registered. */
    public boolean b;
    public final x c_4;

    public y(x manager) {
        this.c_4 = manager;
    }

    /** Never registered, so never called. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
