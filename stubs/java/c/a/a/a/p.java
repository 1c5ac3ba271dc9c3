// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Callable;

/** Gets a plain buy intent: code 0 and the intent of the store's page. */
public class p implements Callable<Object> {
    public final d_2 client;

    public p(d_2 client, j sku, String skuType) {
        this.client = client;
    }

    @Override
    public Object call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // sku and skuType are ignored, and the intent is an empty Intent, unlike the library,
        // which asks the billing service for the buy intent.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(client.e, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
