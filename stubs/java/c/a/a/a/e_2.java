// Stand-in for the Google Play Billing library (BillingClientStateListener): billing is not rebuilt here.
package c.a.a.a;

/** Hears the end of the billing setup. */
public interface e_2 {
    void a(g result);
}
