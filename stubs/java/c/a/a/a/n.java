// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.concurrent.Callable;

/** Gets a buy intent with extra parameters. Never reached: the stand-in client has no support for them (d_2.j false). */
public class n implements Callable<Object> {

    public n(d_2 client, int apiVersion, j sku, String skuType, f params, android.os.Bundle extras) {
    }

    @Override
    public Object call() {
        // Returns null; the library's task returns the billing service's buy intent Bundle.
        return null;
    }
}
