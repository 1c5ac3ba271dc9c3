// Stand-in for the Google Mobile Ads SDK (OnInitializationCompleteListener): it has no ads.
package com.google.android.gms.ads.initialization;

/** Hears that the SDK has initialized. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
