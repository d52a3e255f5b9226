package de.valnelio.azatothbasic.toolkit.support;

import java.util.HashMap;
import java.util.Map;

/**
 * A sampling profiler that keeps reading the observed thread's stack and counts how often each
 * method is on top.
 */
public class InvasiveBenchmarker {

	private Thread toObserve;

	private Thread observer;

	private Map<String, Long> count;

	public InvasiveBenchmarker(Thread toObserve) {
		this.toObserve = toObserve;
		this.count = new HashMap<>();
	}

	/**
	 * Starts the observation.
	 */
	public synchronized void start() {
		if (observer == null) {
			observer = new Thread(() -> loop());
			observer.setDaemon(true);
			observer.start();
		}
	}

	private void loop() {
		// Runs until stop() clears the observer field.
		while (Thread.currentThread() == observer) {
			StackTraceElement[] stack = toObserve.getStackTrace();
			// The stack is empty when the observed thread is not alive.
			if (stack.length > 0) {
				String method = stack[0].getClassName() + "." + stack[0].getMethodName();
				increase(method);
			}

			Thread.yield();
		}
	}

	private synchronized void increase(String methodName) {
		if (count.containsKey(methodName)) {
			count.put(methodName, count.get(methodName) + 1);
		} else {
			count.put(methodName, 1L);
		}
	}

	/**
	 * Stops the observation.
	 */
	public synchronized void stop() {
		observer = null;
	}

	/**
	 * Return the observation result as map with method name and occurrences. Note
	 * that stopping and getting the results are two individual actions.
	 * 
	 * @return the measured observation result.
	 */
	public synchronized Map<String, Long> getResults() {
		if (observer == null) {
			Map<String, Long> result = new HashMap<>();
			for (String key : count.keySet()) {
				result.put(key, count.get(key));
			}
			return result;
		} else {
			// Returns null while observation runs, so call stop() first.
			return null;
		}
	}
}
