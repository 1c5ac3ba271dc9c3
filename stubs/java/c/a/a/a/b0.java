// Stand-in for the Google Play Billing library (the SKU details timeout task): billing is not rebuilt here.
package c.a.a.a;

/** Reports a timed-out SKU details query. */
public class b0 implements Runnable {
    public final k listener;

    public b0(k listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(v.m, null);
    }
}
