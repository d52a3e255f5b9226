/*
 * Runs a single isRunning call on its own daemon thread so the watchdog can stop waiting on a hung
 * watchable; a null watchable or any Throwable counts as not alive.
 */
package de.valnelio.azatothbasic.watchdog;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

public class WatchdogChecker extends Thread {

	private Watchable w;
	private boolean alive, hasResult;

	private static final Logger log = LoggerFactory.getLogger(WatchdogChecker.class);

	public WatchdogChecker(Watchable w) {
		this.w = w;
		alive = false;
		hasResult = false;
		setDaemon(true);
	}

	@Override
	public void run() {
		if (w == null) {
			hasResult = true;
			alive = false;
			return;
		}
		try {
			alive = w.isRunning();
		} catch (Throwable e) {
			log.warn("Watchable {} threw an exception while checking if it is alive.", w.getIdentifier(), e);
			alive = false;
		} finally {
			// Set in finally so the watchdog's wait loop ends even after an exception.
			hasResult = true;
		}
	}

	public boolean hasResult() {
		return hasResult;
	}

	public boolean isWatchableAlive() {
		return alive;
	}
}
