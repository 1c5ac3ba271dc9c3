// Stand-in for the Google Play Billing library (its internal BillingHelper): billing is not rebuilt here.
package c.b.b.a.e.e;

import android.os.Bundle;
import android.util.Log;

/** Logging and bundle reading for the billing code. */
public class b_2 {
    /** Verbose log. */
    public static void e(String tag, String msg) {
        Log.v(tag, msg);
    }

    /** Warning log. */
    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The response code in a bundle: 6 (error) without a bundle or with a code of another type, 0 without a code. */
    public static int a(Bundle bundle, String tag) {
        // The library logs these cases under the tag; this stub ignores the tag and logs nothing.
        if (bundle == null) return 6;
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        return code instanceof Integer ? (Integer) code : 6;
    }

    /** The debug message in a bundle, or "". */
    public static String g(Bundle bundle, String tag) {
        if (bundle == null) return "";
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }
}
