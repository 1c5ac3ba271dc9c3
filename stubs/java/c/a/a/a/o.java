// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Runs a purchases query: the purchases the account owns. */
public class o implements Callable<Object> {

    public o(d_2 client, String skuType) {
    }

    @Override
    public Object call() {
        // skuType is ignored, so in-app and subscription queries both get every owned purchase,
        // always with OK.
        return new h.a_2(v.k, new ArrayList<>(d_2.owned));
    }
}
