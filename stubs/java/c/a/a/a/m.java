// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.concurrent.Callable;

/** Gets a buy intent that replaces a SKU. Never reached: the buy flow names no old SKU. */
public class m implements Callable<Object> {

    public m(d_2 client, f params, j sku) {
    }

    @Override
    public Object call() {
        // Returns null; the library's task returns the buy intent Bundle from the billing service.
        return null;
    }
}
