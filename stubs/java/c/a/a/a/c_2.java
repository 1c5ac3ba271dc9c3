// Stand-in for the Google Play Billing library (BillingClient): billing is not rebuilt here.
package c.a.a.a;

/** The billing client type; d_2 is the only client. */
public abstract class c_2 {
}
