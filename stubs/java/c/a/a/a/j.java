// Stand-in for the Google Play Billing library (SkuDetails): billing is not rebuilt here.
package c.a.a.a;

import org.json.JSONObject;

/** Details of one SKU, read from its JSON. */
public class j {
    /**
     * Null until a caller sets it, so the getters throw before that; the library's SkuDetails
     * parses its JSON text in the constructor.
     */
    public JSONObject b;

    /** The SKU. */
    public String a() {
        return b.optString("productId");
    }

    /** The type, "inapp" or "subs". */
    public String b() {
        return b.optString("type");
    }

    /** The SKU's package name; "" when absent, never null. */
    public String c() {
        return b.optString("skuPackageName");
    }
}
