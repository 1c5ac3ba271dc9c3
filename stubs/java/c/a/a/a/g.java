// Stand-in for the Google Play Billing library (BillingResult): billing is not rebuilt here.
package c.a.a.a;

/** A billing result: the response code, 0 for OK. */
public class g {
    public int a;

    /** A new builder. */
    public static a_2 a() {
        return new a_2();
    }

    /** Builds a result. */
    public static class a_2 {
        public int a;
        public String b;

        /**
         * Drops the debug message b, which the library's BillingResult keeps for getDebugMessage.
         */
        public g a() {
            g result = new g();
            result.a = a;
            return result;
        }
    }
}
