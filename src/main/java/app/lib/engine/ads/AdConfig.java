/*
 * Holds the ad state the game reads: the static switches, the saved age answer read back from the
 * "ads" preferences at construction, and the placement and readiness of the next full-screen ad.
 * The banner height and the banner visibility both depend on adsEnabled. With it false, the layout
 * reserves no room for a banner and showBanner never touches a view.
 */
package app.lib.engine.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.engine.BaseActivity;

/**
 * The game's ads: the user's age (asked once, it sets the ad content rating), the
 * banner at the bottom of the screen and the full-screen ad between levels. This build has only a
 * stand-in of the ads SDK, which never has an ad, so adsEnabled stays false and the banner takes
 * no height.
 */
public class AdConfig {
	/** Asks for test ads. */
	public static boolean debugMode;
	/** True when ads are shown. Nothing in this build turns it on. */
	public static boolean adsEnabled;

	/**
	 * Source of the preferences, the display density and the banner view. Every view change goes
	 * through its runOnUiThread.
	 */
	public final BaseActivity activity;
	/** The id of the view that holds the banner. */
	public final Integer adViewId;
	/** The game; set once it runs. */
	public Callback currentGame;

	public final SharedPreferences prefs;
	/**
	 * A single editor, kept for later writes of the UAA, UAV and UAT keys.
	 */
	public final SharedPreferences.Editor prefsEditor;
	/** The user's age, below 1 until asked (key "UAA"). */
	public int userAge;
	/** The app version (key "UAV") and the time (key "UAT") at which the age was given. */
	public long ageVersion, ageTime;

	/** Where the next full-screen ad shows: 2 after a solved level, 4 otherwise. */
	public int placement;
	/** True while a full-screen ad is loaded and not yet shown. */
	public boolean interstitialReady;

	public AdConfig(BaseActivity activity, long publisherId, long unitId, Integer adViewId, Long testPlaceId, Long extraPlaceId, Callback callback) {
		this.activity = activity;
		this.adViewId = adViewId;
		this.currentGame = callback;
		prefs = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Absent keys read as 0, so on a first run userAge is 0, which is below 1 and means the
		// age has not been asked yet.
		userAge = prefs.getInt("UAA", 0);
		ageVersion = prefs.getLong("UAV", 0L);
		ageTime = prefs.getLong("UAT", 0L);
	}

	/**
	 * @return the height in pixels kept free for the banner at the bottom of the screen: 0 without
	 * ads, otherwise that of a standard 50 dp banner
	 */
	public int getBannerHeight() {
		// Example: at density 2.75, 50 × 2.75 = 137.5, which rounds to 138 pixels.
		return adsEnabled ? Math.round(50 * activity.getResources().getDisplayMetrics().density) : 0;
	}

	/**
	 * Shows or hides the banner view, on the UI thread. Without ads there is no banner, and nothing
	 * happens.
	 */
	public void showBanner(final boolean visible, boolean animate) {
		if (!adsEnabled)
			return;
		// The visibility change is posted to the UI thread, so this method can be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.findViewById(adViewId);
				// If no view with that id is in the layout, nothing is changed.
				if (view != null)
					view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** The game, as the ads see it. */
	public interface Callback {
	}
}
