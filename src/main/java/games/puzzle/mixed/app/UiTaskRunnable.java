package games.puzzle.mixed.app;

/**
 * Runs on the UI thread for a UiTaskRunner and keeps its running flag set meanwhile.
 */
public class UiTaskRunnable implements Runnable {
	public final UiTaskRunner runner;

	public UiTaskRunnable(UiTaskRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		runner.running = true;
		runner.running = false;
	}
}
