// Stand-in for the Google Play Billing library (BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * A billing client that cannot connect: it starts closed (a = 3) and is never ready, so the
 * caller's setup listener hears "service disconnected", no SKU details load and nothing is ever
 * purchased. Only a test's own call to {@link #reportPurchase} makes a purchase appear.
 */
public class d_2 extends c_2 {
    /** Client state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a = 3;
    /** Library version sent to the store. */
    public String b = "stand-in";
    public x d_4;
    public Context e;
    /** The billing service binder; always null here. */
    public Object f;
    public a_2 g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean l;
    public boolean p;
    public ExecutorService q;
    public String r;
    public Parcelable s;

    /** The purchases-updated listener of the newest client, for {@link #reportPurchase}. */
    static i newestListener;

    public final i listener;

    public d_2(boolean enablePendingPurchases, Context context, i listener) {
        this.e = context.getApplicationContext();
        this.listener = listener;
        this.p = enablePendingPurchases;
        this.d_4 = new x(this.e);
        newestListener = listener;
    }

    /** isReady: this client never connects. */
    public boolean a() {
        return false;
    }

    /** Reports a launch-flow result to the purchases-updated listener. */
    public void b(g result) {
        listener.a(result, null);
    }

    /** executeAsync: nothing is ever scheduled, so the answer is always null. */
    public Future c(Callable<?> task, long timeoutMs, Runnable onTimeout) {
        return null;
    }

    /** The result for the connection state: not connected. */
    public g e() {
        return v.l;
    }

    /**
     * Test hook, called by nothing in the app: reports a purchase of sku to the purchases-updated
     * listener of the newest client, as the store does after a buy. state 1 is purchased, 2 is
     * pending. The purchase comes already acknowledged. Call it on the main thread.
     */
    public static void reportPurchase(String sku, int state) {
        Map<String, Object> json = new HashMap<>();
        json.put("orderId", "stand-in." + sku);
        json.put("productId", sku);
        json.put("purchaseState", state == 2 ? 4 : 0);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseToken", "stand-in-token." + sku);
        json.put("acknowledged", true);
        List<h> purchases = new ArrayList<>();
        purchases.add(new h(new JSONObject(json)));
        newestListener.a(v.k, purchases);
    }

    /** The billing service connection. */
    public class a_2 implements ServiceConnection {
        public final Object a = new Object();
        public boolean b;
        public e_2 c_4;

        public a_2(e_2 listener, Object unused) {
            this.c_4 = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Nothing binds to this stand-in; if it ever were bound, billing is reported unavailable.
            synchronized (a) {
                if (c_4 != null) c_4.a(v.c_4);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
