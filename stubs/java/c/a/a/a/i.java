// Stand-in for the Google Play Billing library (PurchasesUpdatedListener): billing is not rebuilt here.
package c.a.a.a;

import java.util.List;

/** Hears purchases made or changed; the list may be null. */
public interface i {
    void a(g result, List<h> purchases);
}
