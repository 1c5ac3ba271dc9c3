// Stand-in for the Google Play Billing library (an internal task of BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import java.util.concurrent.Callable;

/** Acknowledges a purchase. Never reached: the stand-in client lacks the API it needs (d_2.l false). */
public class d0 implements Callable<Object> {

    public d0(d_2 client, a_2 params, b_2 listener) {
    }

    @Override
    public Object call() {
        // Returns null without calling the listener, unlike the library's task, which acknowledges
        // through the billing service and reports the result.
        return null;
    }
}
