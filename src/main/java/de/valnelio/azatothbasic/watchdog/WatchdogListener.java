package de.valnelio.azatothbasic.watchdog;

/**
 * Listener that is notified when a {@link Watchable} stops its functionality.
 */
public interface WatchdogListener {

	/**
	 * Called on the watchdog thread after w has already been removed from the watched list.
	 */
	void stopped(Watchable w);
}
