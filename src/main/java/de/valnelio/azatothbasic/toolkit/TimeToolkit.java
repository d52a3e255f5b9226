package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.localization.Localization;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.support.BenchmarkTool;
import de.valnelio.azatothbasic.toolkit.support.InvasiveBenchmarker;
import de.valnelio.azatothbasic.toolkit.support.NowProvider;
import de.valnelio.azatothbasic.toolkit.support.SafeTimerTask;
import de.valnelio.azatothbasic.tools.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Toolkit class for various time base functions.
 * 
 */
public class TimeToolkit {

	/**
	 * Created on first use by queueTimerTask and reset to null by cancelCoreTimer, so the next
	 * queue call builds a new timer.
	 */
	private static Timer timer;

	private static final Logger log = LoggerFactory
			.getLogger(TimeToolkit.class);

	private static final long TICK = 1;

	/**
	 * Starts at 0, so the first msSinceLastCall returns the full now() value, which is epoch
	 * milliseconds with the default provider.
	 */
	private static long lastCall = 0;

	/**
	 * A plain HashMap shared by all threads; every access locks the map itself.
	 */
	private static Map<Thread, Long> timeStamps = new HashMap<>();

	private static NowProvider nowProvider;

	private static BenchmarkTool benchmark = new BenchmarkTool();

	/**
	 * Keyed by thread id and guarded by locking the map; holds at most one benchmarker per thread.
	 */
	private static Map<Long, InvasiveBenchmarker> benchmarkers = new HashMap<>();

	/**
	 * 
	 * @return the current timestamp of the active {@link NowProvider}. If none is
	 *         provided, {@link System#currentTimeMillis()} is returned.
	 */
	public static long now() {
		if (nowProvider == null) {
			return System.currentTimeMillis();
		}
		return nowProvider.now();
	}

	/**
	 * Allows to set a {@link NowProvider} to be used when calculating the current
	 * system time.
	 * 
	 * @param provider the now provider to be used.
	 */
	public static void setNowProvider(NowProvider provider) {
		TimeToolkit.nowProvider = provider;
	}

	/**
	 * 
	 * @return the milliseconds between the method invocation and the last call of
	 *         this method.
	 */
	public static synchronized long msSinceLastCall() {
		long now = now();
		// Example: lastCall 1000 and now 1250 give 250, and 1250 becomes the new mark.
		long difference = now - lastCall;
		lastCall = now;
		return difference;
	}

	/**
	 * Ticks once. Use this method criteral code parts.
	 */
	public static void tick() {
		TimeToolkit.sleep(TICK);
	}

	/**
	 * Places a new time mark to the current thread and returns milliseconds since
	 * last time mark. On first invocation, -1 is returned.
	 * 
	 * @return the milliseconds since last method call in the thread calling this
	 *         method.
	 */
	public static long time() {
		Thread current = Thread.currentThread();
		long now = now();
		// The get and the following put must happen as one step under the map lock.
		synchronized (timeStamps) {
			Long last = timeStamps.get(current);
			if (last == null) {
				timeStamps.put(current, now);
				return -1;
			}
			timeStamps.put(current, now);
			return now - last;
		}
	}

	/**
	 * This method provides a simple benchmark functionality with very little
	 * overhead.
	 * 
	 * 
	 */
	public static void switchBenchmarkContext(String context) {
		benchmark.switchContext(context);
	}

	/**
	 * Returns the collected result of the current benchmark context. Depending on
	 * the reset parameter, the context can be reseted.
	 * 
	 * Remember to reset the context whenever you're not interested in anymore
	 * statistics.
	 */
	public static Map<String, Long> getBenchmarkStatus(boolean reset) {
		// The results are taken before the reset and come back as a separate map, so the reset
		// does not empty the returned map.
		Map<String, Long> result = benchmark.getCurrentResults();
		if (reset) {
			benchmark.reset();
		}
		return result;
	}

	/**
	 * Returns the main benchmark results as readable string.
	 */
	public static String getReadableBenchmarkStatus(boolean reset) {
		Map<String, Long> results = getBenchmarkStatus(reset);

		List<Pair<String, Long>> resultPairs = new ArrayList<>();
		for (String key : results.keySet()) {
			Long value = results.get(key);
			// The label already contains the value. The raw value is kept as the sort key so the
			// list orders by time, not by label text.
			resultPairs.add(new Pair<>(key + " -> " + value, value));
		}

		resultPairs.sort((a, b) -> MathToolkit.compare(a.getSecond(), b.getSecond()));
		String result = ListToolkit.convertToString(resultPairs.stream().map(a -> a.getFirst()).toList(), "\n");
		return result;
	}

	/**
	 * Resets the benchmark to remove all results and start all over.
	 */
	public static void resetBenchmark() {
		benchmark.reset();
	}

	/**
	 * Activates the invasive benchmark for the current thread.
	 */
	public static void activateInvasiveBenchmark() {
		long threadId = Thread.currentThread().getId();
		synchronized (benchmarkers) {
			// Only one benchmarker per thread; calling this again while one is active does
			// nothing.
			if (!benchmarkers.containsKey(threadId)) {
				InvasiveBenchmarker benchmarker = new InvasiveBenchmarker(Thread.currentThread());
				benchmarker.start();
				benchmarkers.put(threadId, benchmarker);
			}
		}
	}

	/**
	 * Deactivates the invasive benchmark for the current thread
	 */
	public static Map<String, Long> deactivateInvasiveBenchmark() {
		long threadId = Thread.currentThread().getId();
		InvasiveBenchmarker benchmarker;
		synchronized (benchmarkers) {
			benchmarker = benchmarkers.remove(threadId);
		}

		if (benchmarker == null) {
			// With no active benchmarker an empty map is returned, never null.
			return new HashMap<>();
		}
		// Stop first, because getResults returns null while the observer is still set.
		benchmarker.stop();

		return benchmarker.getResults();
	}

	/**
	 * This method creates a safe clock which is unsusceptible to system clock
	 * changes.
	 * 
	 * @return the value of {@link System#nanoTime()} in seconds
	 */
	public static double fixpointDifference() {
		// nanoTime has an arbitrary origin, so only the difference between two calls means
		// anything. The double division keeps fractions: 1500000000 ns gives 1.5 s.
		double nanoDifference = System.nanoTime();
		return nanoDifference / 1000000000;
	}

	/**
	 * Let the current thread (the caller) sleep for the given amount of time.
	 * 
	 * @param ms how mich milliseconds the current thread will pause action.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			log.debug("Exception during sleep.", e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the current {@link Date} object.
	 * 
	 * @return the current date.
	 */
	public static Date currentDate() {
		return new Date();
	}

	/**
	 * 
	 * @return {@code true} if the current timestamp is greater than the provided
	 *         start timestamp and the timeout.
	 */
	public static boolean timedOut(long start, long timeout) {
		long now = now();
		// Strictly greater. For start 1000 and timeout 500, now 1500 gives false and 1501 gives
		// true.
		if ((now - timeout) > start) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a date object with the provided date.
	 * 
	 * @param year  The full year.
	 * @param month The month, in range 1 to 12.
	 * @param day   THe day in the month, range 1 to 31.
	 * @return The date with given configuration.
	 */
	public static Date getDate(int year, int month, int day) {
		// Calendar months are zero-based, so month 1 becomes 0. The calendar is lenient by
		// default, so day 32 rolls into the next month.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/**
	 * Queues the task at a fixed rate on the daemon core timer, which is created
	 * if needed.
	 * 
	 * @param task       the task to queue.
	 * @param delayMilis the period in milliseconds
	 */
	public static void queueTimerTask(TimerTask task, long delayMilis) {
		// The first run happens right away, then once every delayMilis.
		queueTimerTask(task, TimeToolkit.currentDate(), delayMilis);
	}

	/**
	 * Queues the task at a fixed rate on the daemon core timer, which is created
	 * if needed.
	 * 
	 * @param task       the task to queue.
	 * @param delay      the date when the first task execution takes place.
	 * @param delayMilis the period in milliseconds
	 */
	public static synchronized void queueTimerTask(TimerTask task, Date delay, long delayMilis) {
		if (timer == null) {
			// A daemon thread, so pending tasks do not keep the JVM alive.
			timer = new Timer("valnelio timer", true);
		}
		// An uncaught exception in a TimerTask ends the Timer thread. The wrapper keeps other
		// tasks running.
		timer.scheduleAtFixedRate(new SafeTimerTask(task), delay, delayMilis);
	}

	/**
	 * This mehtod stops the core timer. If there are task not canceled, errors may
	 * occur.
	 */
	public static synchronized void cancelCoreTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// A cancelled Timer rejects new tasks, so the reference is dropped and queueTimerTask
		// creates a new one.
		timer = null;
	}

	/**
	 * 
	 * @return current day of month.
	 */
	public static int getCurrentDay() {
		return getValue(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 
	 * @return current month (1-12).
	 */
	public static int getCurrentMonth() {
		// Calendar.MONTH is zero-based (0 to 11).
		return getValue(Calendar.MONTH) + 1;
	}

	/**
	 * 
	 * @return current year in absolute value.
	 */
	public static int getCurrentYear() {
		return getValue(Calendar.YEAR);
	}

	/**
	 * 
	 * @return hour of current day, value between 0 and 23.
	 */
	public static int getCurrentHour() {
		return getValue(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 
	 * @return the minutes of current (last full) hour, value between 0 and 59.
	 */
	public static int getCurrentMinute() {
		return getValue(Calendar.MINUTE);
	}

	/**
	 * 
	 * @return the seconds of current minute, value between 0 and 59.
	 */
	public static int getCurrentSecond() {
		return getValue(Calendar.SECOND);
	}

	private static int getValue(int calField) {
		// Uses the default time zone and locale and the wall clock through currentDate, so a
		// NowProvider has no effect on these getters.
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate());
		return cal.get(calField);
	}

	/**
	 * 
	 * @param date   the {@link Date} obj to format.
	 * @param format the format string (see {@link SimpleDateFormat} for details.)
	 * 
	 * @return the provided date formatted according to the format string.
	 */
	public static String getFormattedDate(Date date, String format) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. An invalid
		// pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 
	 * @param format the format string (see {@link SimpleDateFormat} for details.)
	 * 
	 * @return the current date formatted according to the format string.
	 */
	public static String getFormattedNow(String format) {
		return getFormattedDate(currentDate(), format);
	}

	/**
	 * 
	 * @return current date time formatted as string according to the current
	 *         locale.
	 */
	public static String getLocalizedNow() {
		// Goes through now(), so unlike getFormattedNow it follows the active NowProvider.
		return Localization.formatDateTime(new Date(now()));
	}

}
