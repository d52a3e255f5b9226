/*
 * Runs a daemon thread that periodically polls each registered Watchable, drops any that report
 * not running or take too long to answer, and tells the listeners about each dropped one.
 * Registration, the polling pass and listener changes all take the same semaphore's write lock,
 * and period and timeout are read from configuration once, when the class loads. The thread starts
 * when the first watchable is added and ends after a pass that leaves the list empty or finds that
 * a newer instance has been installed.
 */
package de.valnelio.azatothbasic.watchdog;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.ArrayList;
import java.util.List;

public class Watchdog extends Thread {

	private static final int DEFAULT_PERIOD_MS = 1000;
	private static final int DEFAULT_TIMEOUT = 100;

	private static final String WATCHDOG_CONFIG_PREFIX = "watchdog";
	private static final String WATCHDOG_PERIOD_KEY = "period";
	private static final String WATCHDOG_TIMEOUT_KEY = "timeout";

	private static final Logger log = LoggerFactory.getLogger(Watchdog.class);

	private static List<Watchable> watchables;
	private static List<WatchdogListener> listeners;

	private static Watchdog instance;
	private static Semaphore s;

	private static int period;
	private static int timeout;

	static {
		watchables = new ArrayList<>();
		listeners = new ArrayList<>();
		instance = null;
		s = new Semaphore();

		period = Config.getInt(WATCHDOG_CONFIG_PREFIX, WATCHDOG_PERIOD_KEY, DEFAULT_PERIOD_MS);
		timeout = Config.getInt(WATCHDOG_CONFIG_PREFIX, WATCHDOG_TIMEOUT_KEY, DEFAULT_TIMEOUT);
	}

	private Watchdog() {
		super("watchdog");
		setDaemon(true);
	}

	/**
	 * Adds a {@link Watchable} and starts the watchdog if it is the first watchable in the list.
	 *
	 * @param w The {@link Watchable} to be added.
	 */
	public static void addWatchable(Watchable w) {
		if (w == null) {
			return;
		}

		boolean start = false;

		try {
			s.lockWrite();

			// Only adding to an empty list starts a thread, e.g. after a pass has emptied the list
			// and that thread has ended.
			start = watchables.isEmpty();
			watchables.add(w);
		} finally {
			s.unlockWrite();
		}

		if (start) {
			startWatching();
		}
	}

	public static void removeWatchable(Watchable w) {
		if (w == null) {
			return;
		}
		try {
			s.lockWrite();
			watchables.remove(w);
			if (watchables.isEmpty()) {
			}
		} finally {
			s.unlockWrite();
		}
	}

	@Override
	public final void run() {
		List<Watchable> justCrashed = new ArrayList<>();
		boolean run = true;
		while (run) {
			try {
				s.lockWrite();
				// Checks run one after another while the lock is held, so each hung watchable adds
				// up to one timeout to the pass; three hung ones add about three timeouts before
				// the sleep.
				for (Watchable w : watchables) {
					check(w, justCrashed);
				}

				//remove the crashed watchables and notify the listeners.
				for (Watchable w : justCrashed) {
					watchables.remove(w);
					// Listeners are called while the lock is still held.
					for (WatchdogListener listener : listeners) {
						listener.stopped(w);
					}
				}
				justCrashed.clear();
				// Comparing with instance ends an older thread once startWatching has installed a
				// newer one.
				run = !watchables.isEmpty() && instance == this;
			} finally {
				s.unlockWrite();
			}
			// The sleep happens outside the lock, so adds and removals can proceed between passes.
			TimeToolkit.sleep(period);
		}
	}

	private void check(Watchable w, List<Watchable> list) {
		WatchdogChecker checker = new WatchdogChecker(w);
		checker.start();

		long start = TimeToolkit.now();
		boolean timedOut = false;

		// Busy-waits, yielding the CPU, until the checker reports or the timeout elapses; a
		// checker still stuck afterwards is left running as a daemon.
		while (!checker.hasResult() && !timedOut) {
			Thread.yield();
			timedOut = TimeToolkit.timedOut(start, timeout);
		}

		if (!checker.isWatchableAlive() || timedOut) {
			if (timedOut) {
				log.warn("Watchable {} timed out while checking if it is alive. " +
								"(Start: {} Now: {} Timeout: {} )",
						w.getIdentifier(), start, TimeToolkit.now(), timeout);
			} else {
				log.info("Watchable {} crashed. The watchable itself told it isn't alive anymore.",
						w.getIdentifier());
			}
			list.add(w);
		}
	}

	public static void addListener(WatchdogListener listener) {
		if (listener != null) {
			try {
				s.lockWrite();
				listeners.add(listener);
			} finally {
				s.unlockWrite();
			}
		}
	}

	public static void removeListener(WatchdogListener listener) {
		try {
			s.lockWrite();
			listeners.remove(listener);
		} finally {
			s.unlockWrite();
		}
	}

	private static void startWatching() {
		try {
			s.lockRead();

			instance = new Watchdog();
			instance.start();
		} finally {
			s.unlockRead();
		}
	}
}
