/*
 * Links SDK startup to the first ad request: when initialization reports complete, it runs an
 * InterstitialLoadTask for the same AdConfig directly on the thread of the callback.
 */
package app.lib.engine.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Told when the ads SDK has started; it then loads the first full-screen ad.
 */
public class AdInitListener implements OnInitializationCompleteListener {
	public final AdConfig adConfig;

	public AdInitListener(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	@Override
	public void onInitializationComplete(InitializationStatus status) {
		new InterstitialLoadTask(adConfig).run();
	}
}
