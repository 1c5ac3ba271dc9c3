// Stand-in for the Google Play Billing library (the acknowledgement timeout task): billing is not rebuilt here.
package c.a.a.a;

/** Reports a timed-out acknowledgement. */
public class h0 implements Runnable {
    public final b_2 listener;

    public h0(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(v.m);
    }
}
