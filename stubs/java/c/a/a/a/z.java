// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Runs a SKU details query: the details of the asked SKUs the store sells go to the listener on the main thread. */
public class z implements Callable<Object> {
    public final List<String> skus;
    public final k listener;

    /**
     * The client and SKU type are ignored, so the stub answers from d_2.products for any type,
     * whereas the library queries the store service.
     */
    public z(d_2 client, String skuType, List<String> skus, Object unused, k listener) {
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final List<j> details = new ArrayList<>();
        for (JSONObject json : d_2.products) {
            if (!skus.contains(json.optString("productId"))) continue;
            j sku = new j();
            sku.b = json;
            details.add(sku);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(v.k, details));
        return null;
    }
}
