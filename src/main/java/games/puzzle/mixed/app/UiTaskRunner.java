package games.puzzle.mixed.app;

import android.app.Activity;

/**
 * The UI-thread task GLView posts once a minute. running stays set while a posted task works, so
 * only one is queued at a time.
 */
public class UiTaskRunner {
	public final Activity activity;
	public volatile boolean running;

	public UiTaskRunner(Activity activity) {
		this.activity = activity;
	}
}
