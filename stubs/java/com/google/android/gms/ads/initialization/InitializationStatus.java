// Stand-in for the Google Mobile Ads SDK (InitializationStatus): it has no ads.
package com.google.android.gms.ads.initialization;

/** The state of the SDK after initialization; the stand-in has nothing to report. */
public interface InitializationStatus {
}
