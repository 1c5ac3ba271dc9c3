// Stand-in for the Google Play Billing library (Purchase): billing is not rebuilt here.
package c.a.a.a;

import java.util.List;

import org.json.JSONObject;

/** A purchase, read from its JSON. */
public class h {
    public final JSONObject c;

    public h(JSONObject json) {
        this.c = json;
    }

    /** Purchase state: 2 pending (JSON state 4), otherwise 1 purchased. */
    public int a() {
        return c.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    /** Purchase time in milliseconds. */
    public long b() {
        return c.optLong("purchaseTime");
    }

    /** The SKU. */
    public String c() {
        return c.optString("productId");
    }

    /** The answer to a purchases query. */
    public static class a_2 {
        public final List<h> a;

        public a_2(g result, List<h> purchases) {
            // result is dropped, unlike the library's PurchasesResult, which keeps it for
            // getBillingResult and getResponseCode.
            this.a = purchases;
        }
    }
}
