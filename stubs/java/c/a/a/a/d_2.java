// Stand-in for the Google Play Billing library (BillingClientImpl): billing is not rebuilt here.
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * A billing client for a store that does not answer: it starts closed (a = 3) and is never ready,
 * so the caller's setup listener hears "service disconnected", no SKU details load and nothing is
 * ever purchased. Only a test's own calls change that: {@link #answer} gives the store its answers,
 * after which new clients start connected (a = 2) and run their tasks at once; a buy still ends
 * "cancelled" (see ProxyBillingActivity). {@link #reportPurchase} makes a purchase appear.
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

    /** The SKU details the store sells, as JSON; null while the store does not answer. */
    static List<JSONObject> products;

    /** The purchases the account owns. */
    static final List<h> owned = new ArrayList<>();

    public final i listener;

    public d_2(boolean enablePendingPurchases, Context context, i listener) {
        this.e = context.getApplicationContext();
        this.listener = listener;
        this.p = enablePendingPurchases;
        this.d_4 = new x(this.e);
        newestListener = listener;
        // The library's client starts at 0, disconnected, and reaches 2 only after startConnection
        // binds the billing service; here products alone decide.
        this.a = products == null ? 3 : 2;
        // The store's page answers here (as ProxyBillingActivity's result_receiver).
        this.s = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                c.a.a.a.g.a_2 result = c.a.a.a.g.a();
                result.a = code;
                b(result.a());
            }
        };
    }

    /** isReady: connected. */
    public boolean a() {
        // Checks the state only; the library's isReady also needs the service binder and the
        // connection to be set.
        return a == 2;
    }

    /** Reports a launch-flow result to the purchases-updated listener. */
    public void b(g result) {
        listener.a(result, null);
    }

    /** executeAsync: runs the task at once on the caller's thread, so it never times out. */
    public Future c(Callable<?> task, long timeoutMs, Runnable onTimeout) {
        // timeoutMs and onTimeout are ignored and q is never used, unlike the library, which
        // submits the task to its executor and runs onTimeout if it has not ended in time.
        FutureTask<?> future = new FutureTask<>(task);
        future.run();
        return future;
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
        List<h> purchases = new ArrayList<>();
        purchases.add(purchase(sku, state));
        newestListener.a(v.k, purchases);
    }

    /**
     * Test hook, called by nothing in the app: the store answers from now on. skuDetails are the
     * JSON texts of the SKU details it sells; ownedSkus are bought by the account. Call it before
     * the client is made (the game's start or a reconnect).
     */
    public static void answer(String[] skuDetails, String... ownedSkus) throws org.json.JSONException {
        products = new ArrayList<>();
        for (String details : skuDetails) products.add(new JSONObject(details));
        for (String sku : ownedSkus) owned.add(purchase(sku, 1));
    }

    /** A purchase of sku as the store reports it, already acknowledged. */
    static h purchase(String sku, int state) {
        Map<String, Object> json = new HashMap<>();
        json.put("orderId", "stand-in." + sku);
        json.put("productId", sku);
        json.put("purchaseState", state == 2 ? 4 : 0);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseToken", "stand-in-token." + sku);
        json.put("acknowledged", true);
        return new h(new JSONObject(json));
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
