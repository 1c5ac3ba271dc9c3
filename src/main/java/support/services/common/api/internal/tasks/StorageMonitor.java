package support.services.common.api.internal.tasks;

/**
 * Keeps the free internal storage last measured by the game.
 */
public final class StorageMonitor {
	/** Free storage in KiB, -1 until the first update. */
	public static long availKiB = -1;

	public static void update(long kib) {
		availKiB = kib;
	}
}
