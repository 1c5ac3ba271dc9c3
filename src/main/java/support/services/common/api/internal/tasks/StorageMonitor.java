/*
 * Provides an empty static update hook; calls to it change nothing.
 */
package support.services.common.api.internal.tasks;

/**
 * Told each time the game measures the free internal storage; nothing in this build acts on it.
 */
public final class StorageMonitor {
	public static void update() {
	}
}
