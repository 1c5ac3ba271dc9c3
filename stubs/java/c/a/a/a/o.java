// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.concurrent.Callable;

/** Runs a purchases query. The stand-in client schedules no task (d_2.c answers null), so this never runs. */
public class o implements Callable<Object> {

    public o(d_2 client, String skuType) {
    }

    @Override
    public Object call() {
        return null;
    }
}
