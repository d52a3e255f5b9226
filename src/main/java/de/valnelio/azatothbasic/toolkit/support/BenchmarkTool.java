/*
 * Adds up milliseconds per named context, with at most one open context per thread, keyed by
 * thread id. switchContext closes the caller's open context, adds its elapsed time to the total,
 * and then opens the next one. getCurrentResults first adds the elapsed time of every open context
 * and restarts those contexts at that instant, so no span is counted twice. Times come from
 * TimeToolkit.now, so an installed NowProvider governs them.
 */
package de.valnelio.azatothbasic.toolkit.support;

import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;

import java.util.HashMap;
import java.util.Map;

public class BenchmarkTool {

	/**
	 * Context name to accumulated milliseconds; totals persist until reset.
	 */
	private Map<String, Long> times;

	/**
	 * Thread id to the name and start timestamp of that thread's open context.
	 */
	private Map<Long, Pair<String, Long>> currentContexts;

	public BenchmarkTool() {
		times = new HashMap<>();
		currentContexts = new HashMap<>();
	}

	/**
	 * Switches (or ends) the current context.
	 * 
	 * @param context the new context, or {@code null} to only end the current one
	 */
	public void switchContext(String context) {
		long benchmarkEntry = TimeToolkit.now();
		long threadId = Thread.currentThread().getId();

		// A thread with no open context adds nothing here.
		endCurrentContext(threadId, benchmarkEntry);

		if (context != null) {
			// Start is read again after ending, so time spent in between counts toward neither
			// context.
			Pair<String, Long> contextStart = new Pair<>(context, TimeToolkit.now());
			startContext(threadId, contextStart);
		}
	}

	/**
	 * 
	 * @return the current state of the benchmark context as copy on time.
	 */
	public synchronized Map<String, Long> getCurrentResults() {
		// Open contexts are folded in first so the copy includes their running time.
		dumpTimes();
		return getTimesCopy();
	}

	private synchronized Map<String, Long> getTimesCopy() {
		Map<String, Long> copy = new HashMap<>();
		for (String key : times.keySet()) {
			copy.put(key, times.get(key));
		}
		return copy;
	}

	private synchronized void dumpTimes() {
		long stop = TimeToolkit.now();
		for (long threadId : currentContexts.keySet()) {
			Pair<String, Long> contextStart = currentContexts.get(threadId);
			addTime(contextStart.getFirst(), stop - contextStart.getSecond());

			// Restart at stop: started at 100, dumped at 150 adds 50, then ended at 180 adds only
			// 30, total 80.
			contextStart = new Pair<>(contextStart.getFirst(), stop);
			currentContexts.put(threadId, contextStart);
		}
	}

	/**
	 * Resets the benchmark data.
	 */
	public synchronized void reset() {
		times.clear();
		// Open contexts are dropped too, so their time before reset is lost.
		currentContexts.clear();
	}

	private synchronized void startContext(long threadId, Pair<String, Long> contextStart) {
		currentContexts.put(threadId, contextStart);
	}

	private synchronized String endCurrentContext(long threadId, long benchmarkEntry) {
		Pair<String, Long> contextStart = currentContexts.remove(threadId);
		if (contextStart == null) {
			return null;
		}
		String context = contextStart.getFirst();

		addTime(context, benchmarkEntry - contextStart.getSecond());
		return context;
	}

	private synchronized void addTime(String context, long time) {
		long msInContext;
		// An unseen context starts from zero.
		if (times.containsKey(context)) {
			msInContext = times.get(context);
		} else {
			msInContext = 0;
		}
		msInContext += time;
		times.put(context, msInContext);
	}

}
