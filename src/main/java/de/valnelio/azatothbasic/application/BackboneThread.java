/*
 * Drives the application lifecycle on its own non-daemon thread: after a configured delay it calls
 * init, then loops every sleepTime, calling System.gc whenever garbageCollectorDelay has elapsed,
 * until shutDown clears running or the application leaves RUNNING, and finally calls
 * finishShutdown. A static flag guarded by a semaphore allows only one instance per JVM.
 */
package de.valnelio.azatothbasic.application;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.exceptions.AlreadyRunningException;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

/**
 * Is the core thread of the application. Does the garbage collection
 * and is responsible that {@link de.valnelio.azatothbasic.application.Application#finishShutdown() Application.finishShutdown()}
 * will be called when the application is shut down. Creating a second
 * <code>BackboneThread</code> throws an <code>AlreadyRunningException</code>.
 */
public final class BackboneThread extends Thread {

	/**
	 * Never reset, so a second construction throws even after shutdown.
	 */
	private static boolean threadStarted = false;
	
	private static Semaphore s = new Semaphore();
	
	/**
	 * Volatile because shutDown writes it from another thread while run polls it.
	 */
	private volatile boolean running;
	
	private long sleepTime;
	
	private Application app;
	
	public BackboneThread(Application app, long sleepTime) throws AlreadyRunningException {
		if (app == null) {
			throw new NullPointerException("A backbone thread must be associated with an application.");
		}
		try {
			s.lockWrite();
			if (BackboneThread.threadStarted == true) {
				throw new AlreadyRunningException(BackboneThread.class);
			}
			BackboneThread.threadStarted = true;
		} finally {
			s.unlockWrite();
		}
		this.running = true;
		this.sleepTime = sleepTime;
		this.app = app;
		// Non-daemon so the JVM keeps running until finishShutdown exits.
		setDaemon(false);
		setName("demoapp backbone thread");
	}
	
	public void shutDown() {
		running = false;
	}
	
	@Override
	public void run() {
		TimeToolkit.sleep(Config.getLong("application.backboneThread", "initDelay", 50));
		long garbageCollectionDelay = Config.getLong("application.backboneThread", "garbageCollectorDelay", 5000);
		app.init();
		long lastGarbageCollection = TimeToolkit.now();
		while (running) {
			TimeToolkit.sleep(sleepTime);
			if (!app.isRunning()) {
				running = false;
			}
			if (TimeToolkit.timedOut(lastGarbageCollection, garbageCollectionDelay)) {
				System.gc();
				lastGarbageCollection = TimeToolkit.now();
			}
		}
		// Runs on this thread, so the sleep inside finishShutdown holds off exit by one more
		// cycle.
		app.finishShutdown();
	}
	
	public long getSleepTime() {
		return sleepTime;
	}
	
}
