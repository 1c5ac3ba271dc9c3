/*
 * Holds an empty per-minute hook, so calling it changes nothing.
 */
package games.puzzle.mixed.app;

/**
 * Told by GLView each minute of play; nothing in this build acts on it.
 */
public final class MinuteTracker {

	public static void onMinutePassed() {
	}
}
