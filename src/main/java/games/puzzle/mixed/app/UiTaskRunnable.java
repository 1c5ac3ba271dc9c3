/*
 * Defines a no-op Runnable; its constructor ignores the runner it receives.
 */
package games.puzzle.mixed.app;

/**
 * The task a UiTaskRunner posts to the UI thread once a minute; it has no work in this build.
 */
public class UiTaskRunnable implements Runnable {

	public UiTaskRunnable(UiTaskRunner runner) {
	}

	@Override
	public void run() {
	}
}
