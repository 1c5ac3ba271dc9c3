// Stand-in for the Google Mobile Ads SDK (MobileAds): it has no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Keeps the request configuration and reports initialization as done; it never serves an ad. */
public class MobileAds {
    /** The configuration last set. */
    public static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Calls the listener back on the main thread. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The status here is empty, while the library's reports each adapter's state
                // through getAdapterStatusMap.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
