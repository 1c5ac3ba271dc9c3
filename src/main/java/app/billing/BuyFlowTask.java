/*
 * Launches the purchase screen for one SKU of a BillingManager by driving its billing client's
 * fields and tasks directly. run() fetches the SKU's cached details, validates them, fills a
 * parameter object in which only the SKU list is set, then walks nested capability gates on the
 * client; each gate that fails hands one v result to impl.b and returns. The surviving path
 * submits a request task and waits up to five seconds for its bundle. On a zero response code it
 * starts ProxyBillingActivity with the returned pending intent, while validation errors throw
 * IllegalArgumentException instead of reporting a result.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import c.a.a.a.j;
import c.a.a.a.m;
import c.a.a.a.n;
import c.a.a.a.p;
import c.a.a.a.v;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Owner and SKU are fixed at construction, so each run() repeats the whole launch for the same
 * SKU.
 */
public class BuyFlowTask implements Runnable {

    public final BillingManager owner;
    public final String sku;

    public BuyFlowTask(BillingManager owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    @Override
    public void run() {
        // A null skuDetails is not rejected here; the null check below turns it into an
        // IllegalArgumentException before any client call.
        j skuDetails = owner.skuStates.get(sku).skuDetails;

        ArrayList<j> skuList = new ArrayList<>();
        skuList.add(skuDetails);
        if (skuList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        for (int k = 0; k < skuList.size(); k++) {
            if (skuList.get(k) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        // Multi-SKU rules: every entry must match the first entry's b() type, and if the first c()
        // is null or empty every c() must be too, otherwise every c() must equal it.
        if (skuList.size() > 1) {
            j firstItem = skuList.get(0);
            String firstType = firstItem.b();
            for (int k = 0; k < skuList.size(); k++) {
                if (!firstType.equals(skuList.get(k).b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String firstPackage = firstItem.c();
            if (TextUtils.isEmpty(firstPackage)) {
                for (int k = 0; k < skuList.size(); k++) {
                    if (!TextUtils.isEmpty(skuList.get(k).c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            } else {
                for (int k = 0; k < skuList.size(); k++) {
                    if (!firstPackage.equals(skuList.get(k).c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
        }

        // Only g, the SKU list, gets a real value; the nulls, zero and false here decide later
        // branches, leaving hasOldSku at 0 and the bundle keys tied to these fields absent.
        c.a.a.a.f params = new c.a.a.a.f(null);
        params.a = null;
        params.b = null;
        params.e = null;
        params.c = null;
        params.d = null;
        params.f = 0;
        params.g = skuList;
        params.h = false;

        c.a.a.a.c_2 billingClient = owner.billingClient;
        Activity activity = owner.activity;

        // The cast throws ClassCastException unless the owner's client is a d_2.
        c.a.a.a.d_2 impl = (c.a.a.a.d_2) billingClient;
        // From here each failed gate hands one v constant to impl.b and ends run(); only the
        // innermost path reaches the intent launch.
        if (!impl.a()) {
            impl.b(v.l);
        } else {
            ArrayList arrayList2 = new ArrayList();
            // arrayList2 copies params.g; its first entry supplies the type, token and package
            // name used for the whole request.
            arrayList2.addAll(params.g);
            j firstSku = (j) arrayList2.get(0);

            String skuType = firstSku.b();
            // Only the exact type "subs" requires impl.h; any other type passes this gate.
            if (skuType.equals("subs") && !impl.h) {
                c.b.b.a.e.e.b_2.h("BillingClient", "Current client doesn't support subscriptions.");
                impl.b(v.n);
            } else {
                // hasOldSku is 1 only when params.c is set; besides this gate it selects the m
                // task over p when impl.j is false.
                int hasOldSku = 0;
                if (params.c != null) {
                    hasOldSku = 1;
                }
                if (hasOldSku != 0 && !impl.i) {
                    c.b.b.a.e.e.b_2.h("BillingClient", "Current client doesn't support subscriptions update.");
                    impl.b(v.o);
                } else {
                    ArrayList<j> arrayList = params.g;

                    // 1 when every SKU carries a package name
                    int allHavePackage;
                    // Stops at the first SKU whose c() is empty: one SKU with package "x" leaves
                    // allHavePackage at 1, one with "" leaves 0. A null c() throws here, unlike
                    // the TextUtils checks above.
                    int i2 = 0;
                    while (true) {
                        if (i2 >= arrayList.size()) {
                            allHavePackage = 1;
                            break;
                        } else if (arrayList.get(i2).c().isEmpty()) {
                            allHavePackage = 0;
                            break;
                        } else {
                            i2++;
                        }
                    }

                    // With the defaults set above only allHavePackage can make this true, so a SKU
                    // that carries a package name needs impl.j.
                    boolean hasExtraParams = params.h || params.b != null || params.a != null
                            || params.e != null || params.f != 0 || allHavePackage != 0;
                    if (hasExtraParams && !impl.j) {
                        c.b.b.a.e.e.b_2.h("BillingClient", "Current client doesn't support extra params for buy intent.");
                        impl.b(v.h);
                        return;
                    }

                    // Joins each SKU's String.valueOf with ", " for log text, e.g. two SKUs A and
                    // B give "A, B".
                    String skuNames = "";
                    for (i2 = 0; i2 < arrayList2.size(); i2++) {
                        skuNames = String.valueOf(skuNames) + String.valueOf(arrayList2.get(i2));
                        if (i2 < arrayList2.size() - 1) {
                            skuNames = String.valueOf(skuNames).concat(", ");
                        }
                    }
                    // 41 is the combined length of the two fixed pieces appended below, 28 plus 13
                    // characters, so the builder fits the whole message.
                    StringBuilder sb5 = new StringBuilder(skuNames.length() + 41 + skuType.length());
                    sb5.append("Constructing buy intent for ");
                    sb5.append(skuNames);
                    sb5.append(", item type: ");
                    sb5.append(skuType);
                    c.b.b.a.e.e.b_2.e("BillingClient", sb5.toString());

                    Future future;
                    // With impl.j the request carries a bundle of optional keys; without it one of
                    // two tasks built from the SKU and either params or the type is used.
                    if (impl.j) {
                        boolean pendingEnabled = impl.l;
                        boolean pendingSupported = impl.p;
                        String libraryVersion = impl.b;

                        // Each key is added only when its source is set; with the defaults above
                        // that leaves the library version plus, where present, the pending flag,
                        // token, package name and account name.
                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                        if (params.f != 0) {
                            bundle.putInt("prorationMode", params.f);
                        }
                        if (!TextUtils.isEmpty(params.b)) {
                            bundle.putString("accountId", params.b);
                        }
                        if (!TextUtils.isEmpty(params.e)) {
                            bundle.putString("obfuscatedProfileId", params.e);
                        }
                        if (params.h) {
                            bundle.putBoolean("vr", true);
                        }
                        if (!TextUtils.isEmpty(params.c)) {
                            bundle.putStringArrayList("skusToReplace",
                                    new ArrayList<>(Arrays.asList(new String[]{params.c})));
                        }
                        if (!TextUtils.isEmpty(params.d)) {
                            bundle.putString("oldSkuPurchaseToken", params.d);
                        }
                        // The pending flag needs both impl.l and impl.p to be true.
                        if (pendingEnabled && pendingSupported) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (!firstSku.b.optString("skuDetailsToken").isEmpty()) {
                            bundle.putString("skuDetailsToken", firstSku.b.optString("skuDetailsToken"));
                        }
                        if (!TextUtils.isEmpty(firstSku.c())) {
                            bundle.putString("skuPackageName", firstSku.c());
                        }
                        if (!TextUtils.isEmpty(impl.r)) {
                            bundle.putString("accountName", impl.r);
                        }
                        // SKUs after the first travel as their a() values under additionalSkus;
                        // the first goes to the task itself.
                        if (arrayList2.size() > 1) {
                            ArrayList<String> arrayList3 = new ArrayList<>(arrayList2.size() - 1);
                            for (i2 = 1; i2 < arrayList2.size(); i2++) {
                                arrayList3.add(((j) arrayList2.get(i2)).a());
                            }
                            bundle.putStringArrayList("additionalSkus", arrayList3);
                        }

                        // impl.l wins over params.h: it gives 9, otherwise params.h gives 7 and
                        // the default gives 6.
                        int apiVersion;
                        if (impl.l) {
                            apiVersion = 9;
                        } else {
                            apiVersion = params.h ? 7 : 6;
                        }
                        // All three branches pass 5000L to impl.c; the get below applies its own
                        // 5000 ms bound.
                        future = impl.c(new n(impl, apiVersion, firstSku, skuType, params, bundle), 5000L, null);
                    } else {
                        if (hasOldSku != 0) {
                            future = impl.c(new m(impl, params, firstSku), 5000L, null);
                        } else {
                            future = impl.c(new p(impl, firstSku, skuType), 5000L, null);
                        }
                    }

                    try {
                        // Blocks the calling thread for at most five seconds; timeout or
                        // cancellation reports v.m, while any other exception, including a failed
                        // task, reports v.l.
                        Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = c.b.b.a.e.e.b_2.a(bundle, "BillingClient");
                        String debugMessage = c.b.b.a.e.e.b_2.g(bundle, "BillingClient");
                        // A non-zero code is reported as a result built from that code and the
                        // bundle's debug message, and nothing is launched.
                        if (responseCode != 0) {
                            c.b.b.a.e.e.b_2.h("BillingClient",
                                    "Unable to buy item, Error response code: " + responseCode);
                            c.a.a.a.g.a_2 resultBuilder = c.a.a.a.g.a();
                            resultBuilder.a = responseCode;
                            resultBuilder.b = debugMessage;
                            impl.b(resultBuilder.a());
                            return;
                        }
                        // ProxyBillingActivity gets the returned pending intent and impl.s under
                        // result_receiver; run() then returns without waiting for the purchase.
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("result_receiver", impl.s);
                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                    } catch (TimeoutException | CancellationException e) {
                        c.b.b.a.e.e.b_2.h("BillingClient",
                                "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                        impl.b(v.m);
                        return;
                    } catch (Exception e) {
                        c.b.b.a.e.e.b_2.h("BillingClient",
                                "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                        impl.b(v.l);
                        return;
                    }
                    c.a.a.a.g okResult = v.k;
                }
            }
        }
    }

}
