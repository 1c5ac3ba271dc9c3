// Stand-in for the Google Play Billing library (SkuDetailsResponseListener): billing is not rebuilt here.
package c.a.a.a;

import java.util.List;

/** Hears the answer to a SKU details query; the list may be null. */
public interface k {
    void a(g result, List<j> details);
}
