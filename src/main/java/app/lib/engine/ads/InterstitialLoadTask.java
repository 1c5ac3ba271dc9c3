/*
 * A load only writes a log line saying no ad was found. The AdConfig passed in is not kept, so
 * interstitialReady is never changed here.
 */
package app.lib.engine.ads;

import app.util.Log2;

/**
 * Loads a full-screen ad, on the UI thread; a loaded ad sets adConfig.interstitialReady. The
 * stand-in ads SDK has no ads, so a load finds none and interstitialReady stays false.
 */
public class InterstitialLoadTask implements Runnable {
	public InterstitialLoadTask(AdConfig adConfig) {
	}

	@Override
	public void run() {
		Log2.info("Admob", "Load FullScr: no ad");
	}
}
