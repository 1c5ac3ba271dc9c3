/*
 * Running it only writes a log line that names the current placement, for example "Plc2" after a
 * solved level. No ad appears, and interstitialReady is left as it was.
 */
package app.lib.engine.ads;

import app.util.Log2;

/**
 * Shows the loaded full-screen ad at adConfig.placement, on the UI thread. It runs only when
 * adConfig.interstitialReady is set, which the stand-in ads SDK never allows.
 */
public class InterstitialShowTask implements Runnable {
	public final AdConfig adConfig;

	public InterstitialShowTask(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	@Override
	public void run() {
		Log2.info("Admob", "Show FullScr: Plc" + adConfig.placement + ": no ad");
	}
}
