// Stand-in for the Google Play Billing library (BillingBroadcastManager): billing is not rebuilt here.
package c.a.a.a;

import android.content.Context;

/** Holds the purchases-updated receiver. */
public class x {
    public final Context a;
    public final y b;

    public x(Context context) {
        this.a = context;
        this.b = new y(this);
    }

    /** Unregisters the receiver if it was registered. */
    public void a() {
        if (b.b) {
            a.unregisterReceiver(b);
            b.b = false;
        }
    }
}
