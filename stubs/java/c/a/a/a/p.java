// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.concurrent.Callable;

/** Gets a plain buy intent. The stand-in client schedules no task (d_2.c answers null), so this never runs. */
public class p implements Callable<Object> {

    public p(d_2 client, j sku, String skuType) {
    }

    @Override
    public Object call() {
        return null;
    }
}
