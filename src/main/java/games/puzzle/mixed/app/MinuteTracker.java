package games.puzzle.mixed.app;

/**
 * Counts the minutes of play, as GLView reports them.
 */
public final class MinuteTracker {
	public static int minutes;

	public static void onMinutePassed() {
		minutes++;
	}
}
