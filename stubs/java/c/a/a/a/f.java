// Stand-in for the Google Play Billing library (BillingFlowParams): billing is not rebuilt here.
package c.a.a.a;

import java.util.ArrayList;

/** The parameters of a buy flow. */
public class f {
    public String a;
    /** Account id. */
    public String b;
    /** Old SKU to replace. */
    public String c;
    /** Old SKU's purchase token. */
    public String d;
    /** Profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    public ArrayList<j> g;
    /** VR purchase flow. */
    public boolean h;

    public f(Object unused) {
    }
}
