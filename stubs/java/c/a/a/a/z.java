// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

/** Runs a SKU details query. The stand-in client schedules no task (d_2.c answers null), so this never runs. */
public class z implements Callable<Object> {

    public z(d_2 client, String skuType, List<String> skus, Object unused, k listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
