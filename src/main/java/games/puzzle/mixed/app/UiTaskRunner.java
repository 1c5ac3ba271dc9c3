/*
 * Holds the Activity whose UI thread gets the task, plus a volatile flag so a write on one thread
 * is seen by others.
 */
package games.puzzle.mixed.app;

import android.app.Activity;

/**
 * Posts GLView's once-a-minute task to the UI thread. running would hold back a new task while one
 * works; the task has no work, so it stays false.
 */
public class UiTaskRunner {
	public final Activity activity;
	public volatile boolean running;

	public UiTaskRunner(Activity activity) {
		this.activity = activity;
	}
}
