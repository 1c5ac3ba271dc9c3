/*
 * Static time counters shared across the engine, plus the preferences they are stored in. save()
 * writes the four persistent counters through prefsEditor in one commit. The other fields are
 * running state kept between frames.
 */
package app.engine.clock;

import android.content.SharedPreferences;

/**
 * The game clocks, in milliseconds. They are kept in the "timer" preferences, so they survive
 * restarts. BaseActivity loads them, GLView advances them every frame and saves them every 10 s.
 */
public final class Clock {
	public static boolean initialized;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	/** Persistent game-wide time (pref "globTm"), also counting the time between runs. */
	public static long globalTime;
	/** Real time while running (pref "statRTm"), for the statistics report. */
	public static long realMillis;
	/** Frame time while running (pref "statGTm"), for the statistics report. */
	public static long gameMillis;
	/** elapsedRealtime at the last update (pref "lastElMSec"). */
	public static long lastElapsed;

	/** Time towards the next save, which comes every 10000 ms. */
	public static int tickCounter;
	/** Time left to the next minute event of the listener. */
	public static int minuteCountdown;
	public static Listener listener;

	/**
	 * Marks the scene that gets the minute events.
	 */
	public interface Listener {
	}

	/**
	 * Writes all four counters.
	 */
	public static void save() {
		// prefsEditor must be set before the first call. commit() writes synchronously, so the
		// four values are stored together or not at all.
		prefsEditor.putLong("globTm", globalTime)
				.putLong("statRTm", realMillis)
				.putLong("statGTm", gameMillis)
				.putLong("lastElMSec", lastElapsed)
				.commit();
	}
}
