// Stand-in for the Google Play Billing library (its fixed BillingResult values): billing is not rebuilt here.
package c.a.a.a;

/** The fixed results, by response code. */
public class v {
    public static final g k = of(0);
    public static final g l = of(-1);
    public static final g m = of(-3);
    public static final g c_4 = of(3);
    public static final g d = of(5);
    public static final g g_3 = of(5);
    public static final g i = of(5);
    public static final g j = of(6);
    public static final g b = of(-2);
    public static final g h = of(-2);
    public static final g n = of(-2);
    public static final g o = of(-2);

    private static g of(int code) {
        g result = new g();
        result.a = code;
        return result;
    }
}
