// Stand-in for the Google Play Billing library (AcknowledgePurchaseParams): billing is not rebuilt here.
package c.a.a.a;

/** What to acknowledge: the purchase token. */
public class a_2 {
    public String a;

    public a_2(Object unused) {
    }
}
