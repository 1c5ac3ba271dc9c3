// Stand-in for the Google Play Billing library (AcknowledgePurchaseResponseListener): billing is not rebuilt here.
package c.a.a.a;

/** Hears the answer to an acknowledgement. */
public interface b_2 {
    void a(g result);
}
