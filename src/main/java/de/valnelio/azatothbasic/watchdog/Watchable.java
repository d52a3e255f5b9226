package de.valnelio.azatothbasic.watchdog;

/**
 * Something, e.g. a thread, service or application, whose state can be checked by the
 * {@link Watchdog}.
 */
public interface Watchable {

	/**
	 * @return {@code true} when the {@link Watchable} is still running and ready.
	 */
	boolean isRunning();

	/**
	 * @return A string identifying the {@link Watchable}.
	 */
	String getIdentifier();

	/**
	 * Can be used to clean up and close all open connections.
	 */
	void waitForCleanup();
}
