/*
 * Exercises ExecutorPool through JUnit tests in five groups, each built with a different
 * ExecutorPoolConfig constructor: a fixed list of given executors, a fixed count of generated
 * ones, a dynamic pool with two size numbers, an on-demand pool, and a decaying pool with a time
 * value and a cap. Each test builds a config, may set its destructor and timeoutMS fields, creates
 * the pool, then drives it with take, tryTake, give and destroyAll while checking getPoolSize and
 * getAvailableCount. The generator and destructor fields are shared by the tests, and JUnit 4
 * creates a fresh instance for each test method, so generated names restart at "0" in every test.
 * The thread-battle tests start 1000 threads that each borrow and return once, then poll a
 * synchronized counter until all have finished or a deadline passes.
 */
package de.valnelio.azatothbasic.concurrency.pool;

import de.valnelio.azatothbasic.exceptions.TimeoutException;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class ExecutorPoolTests {

	/**
	 * Read and advanced only by the generator; because JUnit 4 builds a new instance per test
	 * method, it is 0 at the start of every test.
	 */
	private int index = 0;
	/**
	 * Returns the counter's current value as a string and then increments it, so the first
	 * generated executor is "0", the second "1", and so on, which lets tests predict generated
	 * names.
	 */
	private ExecutorGenerator<String> generator = () -> "" + index++;

	/**
	 * Stays null until the destructor runs; afterwards it holds the executor it received most
	 * recently, so assertions on it show which executor was destroyed last.
	 */
	private String lastDestroyed = null;
	/**
	 * Only records its argument; tests attach it to the config when they need to observe
	 * destruction.
	 */
	private ExecutorDestructor<String> destructor = executor -> lastDestroyed = executor;

	@Test
	public void fix_kill_SUCCESS() {
		// One-element list, so the pool is expected to start with exactly one executor.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a"));
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(1, pool.getPoolSize());

		// With a single executor "a", destroyAll must leave size 0 and must have passed "a" to the
		// destructor.
		pool.destroyAll();

		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals("a", lastDestroyed);
	}

	@Test
	public void fix_useThree_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b", "c"));
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// The three results are compared as a set, so the order in which the pool hands them out
		// does not matter; size stays 3 while available drops to 0.
		Set<String> taken = ListToolkit.convertToSet(pool.take(), pool.take(), pool.take());
		Assert.assertEquals(taken, ListToolkit.convertToSet("a", "b", "c"));
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());
	}

	@Test
	public void fix_returnTwice_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a"));
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		String taken = pool.take();

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		// The first give makes the executor available again: available goes from 0 to 1 and size
		// stays 1.
		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		// Giving the same executor a second time must not count it twice, so available stays 1
		// rather than reaching 2 in a one-element pool.
		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());
	}

	@Test
	public void fix_useAndReturnSomeTimes_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b"));
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(2, pool.getPoolSize());
		Assert.assertEquals(2, pool.getAvailableCount());

		/* no freeing */
		for (int i = 0; i < 10; i++) {
			// In each of the ten rounds a take lowers available from 2 to 1 and the give restores
			// it to 2, while size stays 2 throughout.
			String taken = pool.take();
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(1, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(2, pool.getAvailableCount());
		}

		/* no freeing */
		pool.take();
		// With one executor now held for the rest of the test, each round runs available from 1
		// down to 0 and back to 1.
		for (int i = 0; i < 10; i++) {
			String taken = pool.take();
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(1, pool.getAvailableCount());
		}
	}

	@Test(expected = TimeoutException.class)
	public void fix_useTooMany_FAIL() throws TimeoutException {

		// Two executors and a 100 ms timeout: the third take has nothing to hand out and is
		// expected to throw TimeoutException.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b"));
		config.destructor = destructor;
		config.timeoutMS = 100;
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Recorded before the two takes that succeed; only the third take is expected to wait.
		long start = TimeToolkit.now();
		pool.take();
		pool.take();
		try {
			pool.take();
			// Reached only if the third take returned. Assert.fail throws AssertionError, an Error
			// rather than an Exception, so the catch below does not swallow it.
			Assert.fail();
		} catch (Exception e) {
			// Checks with TimeToolkit.timedOut against start and 100 ms that the take waited out
			// the timeout before failing; Java's precise rethrow lets the method still declare
			// only TimeoutException.
			Assert.assertTrue(TimeToolkit.timedOut(start, 100));
			throw e;
		}
	}

	@Test
	public void fix_recoverAfterTimeout_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b"));
		config.destructor = destructor;
		config.timeoutMS = 100;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		// The first executor is kept in a variable so the same one can be returned after the
		// timeout.
		String taken = pool.take();
		pool.take();
		try {
			pool.take();
			Assert.fail();
		} catch (TimeoutException e) {
		}
		// A failed take must leave the pool intact, with both executors still in use and none
		// available.
		Assert.assertEquals(0, pool.getAvailableCount());

		// Returning one executor gives exactly one free slot, so the next take must hand back that
		// same executor.
		pool.give(taken);
		Assert.assertEquals(1, pool.getAvailableCount());
		String taken2 = pool.take();
		Assert.assertEquals(taken, taken2);
	}

	@Test
	public void fix_takeReturnedWithinTimeout_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b"));
		config.destructor = destructor;
		// The 2000 ms timeout is much longer than the helper thread's 500 ms sleep, so the blocked
		// take can outlast it.
		config.timeoutMS = 2000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		pool.take();
		/* threading to the rescue */
		Thread t = new Thread(() -> {
			// Runs while the main thread is stuck in take with both executors out, returning the
			// first one after 500 ms.
			TimeToolkit.sleep(500);
			pool.give(taken);
		});
		t.start();
		// Expected to wait until the helper's give frees an executor and then receive exactly the
		// one that was given back.
		String taken2 = pool.take();
		Assert.assertEquals(taken, taken2);
	}

	@Test
	public void fix_threadBattle_SUCCESS() throws TimeoutException {
		// Three executors shared by 1000 threads. timeoutMS is set, but the threads call tryTake,
		// whose result may be null.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(ListToolkit.convertToList("a", "b", "c"));
		config.destructor = destructor;
		config.timeoutMS = 1000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		List<Thread> threads = new ArrayList<>();
		SynchronizedCounter counter = new SynchronizedCounter();
		SynchronizedCounter counterOK = new SynchronizedCounter();
		SynchronizedCounter counterNOK = new SynchronizedCounter();
		// Each thread sleeps a random 1 to 50 ms to spread the starts, borrows with tryTake, gives
		// the result back and records whether it was null.
		for (int i = 0; i < 1000; i++) {
			Thread t = new Thread(() -> {
				TimeToolkit.sleep(MathToolkit.randomInt(1, 50));
				String taken = pool.tryTake();
				TimeToolkit.tick();
				// give is called even when tryTake returned null; the counters below tell the two
				// outcomes apart.
				pool.give(taken);
				if (taken != null) {
					counterOK.increase();
				} else {
					counterNOK.increase();
				}
				// Counts finished threads whatever the outcome; the main thread polls this value.
				counter.increase();
			});
			threads.add(t);
		}

		// All threads are created first and started in a separate loop.
		for (Thread t : threads) {
			t.start();
		}

		// Polls every 10 ms until all 1000 threads have finished or 10 * 60 * 1000 ms, ten
		// minutes, have passed.
		long start = TimeToolkit.now();
		while (counter.getValue() < 1000 && !TimeToolkit.timedOut(start, 10 * 60 * 1000)) {
			TimeToolkit.sleep(10);
		}

		// Every finished thread must have been counted in exactly one of the two outcome counters.
		Assert.assertEquals(1000, counterOK.getValue() + counterNOK.getValue());
		// No thread may have received null, so three executors must have served all 1000 threads.
		Assert.assertEquals(1000, counterOK.getValue());
	}

	// ================================================================================================================
	// generated
	// ================================================================================================================

	@Test
	public void fixSize_generatedSizeCorrectly_SUCCESS() {
		// Generated pool of 10: right after construction all 10 are expected to exist and be
		// available.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 10);
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(10, pool.getAvailableCount());
		Assert.assertEquals(10, pool.getPoolSize());
	}

	@Test
	public void fixSize_kill_SUCCESS() {
		// A one-executor pool whose only executor is the generator's first result, "0", which must
		// therefore be the one destroyed.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 1);
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(1, pool.getPoolSize());

		pool.destroyAll();

		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals("0", lastDestroyed);
	}

	@Test
	public void fixSize_useThree_SUCCESS() throws TimeoutException {
		// The three executors must be exactly the generator's first three results, "0", "1" and
		// "2".
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		Set<String> taken = ListToolkit.convertToSet(pool.take(), pool.take(), pool.take());
		Assert.assertEquals(taken, ListToolkit.convertToSet("0", "1", "2"));
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());
	}

	@Test
	public void fixSize_returnTwice_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 1);
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		String taken = pool.take();

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		// As with the list-based pool, a second give of the same executor leaves available at 1.
		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());
	}

	@Test
	public void fixSize_useAndReturnSomeTimes_SUCCESS() throws TimeoutException {
		// Ten generated executors, all available before the loop.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 10);
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(10, pool.getPoolSize());
		Assert.assertEquals(10, pool.getAvailableCount());

		/* no freeing */
		for (int i = 0; i < 10; i++) {
			String taken = pool.take();
			Assert.assertEquals(10, pool.getPoolSize());
			Assert.assertEquals(9, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(10, pool.getPoolSize());
			Assert.assertEquals(10, pool.getAvailableCount());
		}

		/* no freeing */
		pool.take();
		// Together with the take just above, five executors stay in use for the rest of the test,
		// so each round below swings available between 4 and 5.
		pool.take();
		pool.take();
		pool.take();
		pool.take();
		for (int i = 0; i < 10; i++) {
			String taken = pool.take();
			Assert.assertEquals(10, pool.getPoolSize());
			Assert.assertEquals(4, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(10, pool.getPoolSize());
			Assert.assertEquals(5, pool.getAvailableCount());
		}
	}

	@Test(expected = TimeoutException.class)
	public void fixSize_useTooMany_FAIL() throws TimeoutException {
		// Twenty generated executors with timeoutMS left at the config default; the 21st take is
		// expected to time out.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 20);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		long start = TimeToolkit.now();
		for (int i = 0; i < 20; i++) {
			pool.take();
		}
		try {
			pool.take();
			Assert.fail();
		} catch (Exception e) {
			Assert.assertTrue(TimeToolkit.timedOut(start, 100));
			throw e;
		}
	}

	@Test
	public void fixSize_recoverAfterTimeout_SUCCESS() throws TimeoutException {
		// No destructor and the default timeout; the first take plus nine more use up all ten
		// executors.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 10);

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		for (int i = 0; i < 9; i++) {
			pool.take();
		}
		try {
			pool.take();
			Assert.fail();
		} catch (TimeoutException e) {
		}
		Assert.assertEquals(0, pool.getAvailableCount());

		pool.give(taken);
		Assert.assertEquals(1, pool.getAvailableCount());
		String taken2 = pool.take();
		Assert.assertEquals(taken, taken2);
	}

	@Test
	public void fixSize_takeReturnedWithinTimeout_SUCCESS() throws TimeoutException {
		// Ten executors and a 2000 ms timeout, which leaves room for the helper's 500 ms delay.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 10);
		config.destructor = destructor;
		config.timeoutMS = 2000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		for (int i = 0; i < 9; i++) {
			pool.take();
		}
		/* threading to the rescue */
		Thread t = new Thread(() -> {
			TimeToolkit.sleep(500);
			pool.give(taken);
		});
		t.start();
		String taken2 = pool.take();
		Assert.assertEquals(taken, taken2);
	}

	@Test
	public void fixSize_threadBattle_SUCCESS() {
		// Seven generated executors shared by 1000 threads; only borrows that got an executor are
		// counted.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 7);
		config.destructor = destructor;
		config.timeoutMS = 1000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		List<Thread> threads = new ArrayList<>();
		SynchronizedCounter counter = new SynchronizedCounter();
		SynchronizedCounter counterOK = new SynchronizedCounter();
		for (int i = 0; i < 1000; i++) {
			Thread t = new Thread(() -> {
				TimeToolkit.sleep(MathToolkit.randomInt(1, 50));
				String taken = pool.tryTake();
				TimeToolkit.tick();
				pool.give(taken);
				if (taken != null) {
					counterOK.increase();
				}
				counter.increase();
			});
			threads.add(t);
		}

		for (Thread t : threads) {
			t.start();
		}

		long start = TimeToolkit.now();
		// Waits at most one minute (60 * 1000 ms) for all threads to finish.
		while (counter.getValue() < 1000 && !TimeToolkit.timedOut(start, 60 * 1000)) {
			TimeToolkit.sleep(10);
		}

		// Every one of the 1000 tryTake calls must have received an executor.
		Assert.assertEquals(1000, counterOK.getValue());
	}

	// ================================================================================================================
	// dynamic
	// ================================================================================================================

	@Test
	public void dynamic_kill_SUCCESS() throws TimeoutException {
		// Config (generator, 3, 5): the later tests show the pool starts empty and creates
		// executors on take, shrinks back toward the first number as executors are returned, and
		// times out once the second number is in use.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(0, pool.getPoolSize());

		// The first take creates "0" on demand, giving size 1 with none available.
		String taken = pool.take();
		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		pool.give(taken);
		Assert.assertEquals(1, pool.getAvailableCount());
		Assert.assertEquals(1, pool.getPoolSize());

		// destroyAll removes the idle "0", passes it to the destructor and leaves size 0.
		pool.destroyAll();
		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals("0", taken);
		Assert.assertEquals("0", lastDestroyed);

		/* recover */
		pool.take();
		// A take after destroyAll is expected to succeed while the pool size stays 0.
		Assert.assertEquals(0, pool.getPoolSize());

		// Giving back the old executor after destroyAll leaves both size and available at 0, so it
		// is not taken back into the pool.
		pool.give(taken);
		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());
	}

	@Test
	public void dynamic_useThree_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Each take creates a new executor, so the first three generated names come out.
		Set<String> taken = ListToolkit.convertToSet(pool.take(), pool.take(), pool.take());
		Assert.assertEquals(taken, ListToolkit.convertToSet("0", "1", "2"));
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());
	}

	@Test
	public void dynamic_returnTwice_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Creates "0" on demand; no executor exists before this take.
		String taken = pool.take();

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		// A repeated give of the same executor leaves available at 1.
		pool.give(taken);

		Assert.assertEquals(1, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());
	}

	@Test
	public void dynamic_useAndReturnSomeTimes_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		// A dynamic pool holds nothing until the first take.
		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		/* no freeing */
		for (int i = 0; i < 10; i++) {
			// After the first round creates one executor, every later take reuses the idle one, so
			// size stays 1 instead of growing to 10.
			String taken = pool.take();
			Assert.assertEquals(1, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(1, pool.getPoolSize());
			Assert.assertEquals(1, pool.getAvailableCount());
		}

		// These three takes reuse the idle executor and create two more, bringing size to the
		// first config number, 3, with nothing available.
		pool.take();
		pool.take();
		pool.take();
		for (int i = 0; i < 10; i++) {
			// Each take here must create a fourth executor (size 4, available 0); the give then
			// brings size back to 3 with available still 0, so the returned executor is not kept
			// once size is above 3.
			String taken = pool.take();
			Assert.assertEquals(4, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());

			pool.give(taken);
			Assert.assertEquals(3, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
		}
	}

	@Test(expected = TimeoutException.class)
	public void dynamic_useMoreThanMaximum_FAIL() throws TimeoutException {
		// (generator, 1, 2) with a 100 ms timeout: two executors may exist, and the third take is
		// expected to time out.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 1, 2);
		config.timeoutMS = 100;
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Stays -1 until just before the third take, so a TimeoutException thrown by an earlier
		// take would fail the start > -1 check.
		long start = -1;
		try {
			Assert.assertEquals(0, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			pool.take();
			Assert.assertEquals(1, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			pool.take();
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			/* critical stuff */
			start = TimeToolkit.now();
			// Both executors are in use and the second config number, 2, is reached, so this take
			// has to wait.
			pool.take();
		} catch (TimeoutException e) {
			// Confirms the exception came from the third take and not one of the earlier ones.
			Assert.assertTrue(start > -1);
			Assert.assertTrue(TimeToolkit.timedOut(start, 100));
			throw e;
		}
	}

	@Test
	public void dynamic_recoverAfterUsingMoreThanMaximum_SUCCESS() throws TimeoutException {
		// Same limits as the previous test: at most two executors and a 100 ms timeout.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 1, 2);
		config.timeoutMS = 100;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		pool.take();
		try {
			pool.take();
			Assert.fail();
		} catch (TimeoutException e) {
		}

		// Returning one executor makes room under the cap of 2, so the next take succeeds instead
		// of timing out.
		pool.give(taken);
		pool.take();
	}

	@Test
	public void dynamic_takeReturnedWithinTimeoutWithinOptimum_SUCCESS() throws TimeoutException {
		// (generator, 2, 2): both numbers are equal, so the executor that is given back is kept
		// for reuse.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 2, 2);
		config.timeoutMS = 2000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		pool.take();
		/* threading to the rescue */
		Thread t = new Thread(() -> {
			TimeToolkit.sleep(500);
			pool.give(taken);
		});
		t.start();
		// Must receive exactly the executor the helper returned, since the pool kept it.
		String taken2 = pool.take();
		Assert.assertEquals(taken, taken2);
	}

	@Test
	public void dynamic_takeReturnedWithinTimeoutOutOfOptimum_SUCCESS() throws TimeoutException {
		// (generator, 1, 2): with two executors out, the size is above the first number, 1.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 1, 2);
		config.timeoutMS = 2000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		pool.take();
		/* threading to the rescue */
		Thread t = new Thread(() -> {
			TimeToolkit.sleep(500);
			pool.give(taken);
		});
		t.start();
		// Expected to get a different executor. "1" is still held, so the one handed out is newly
		// generated, and the returned "0" was not reused.
		String taken2 = pool.take();
		Assert.assertNotEquals(taken, taken2);
	}

	@Test
	public void dynamic_decreaseWhenMoreThanOptimum_SUCCESS() throws TimeoutException {
		// Dynamic pool (3, 5) with no destructor or timeout set.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String takenA = pool.take();
		String takenB = pool.take();
		String takenC = pool.take();
		String takenD = pool.take();
		String takenE = pool.take();
		// Five takes create five executors, reaching the cap with none available.
		Assert.assertEquals(5, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		// While size is above 3, each give shrinks the pool: 5 to 4 here, then 4 to 3, with
		// nothing becoming available.
		pool.give(takenA);
		Assert.assertEquals(4, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		pool.give(takenD);
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());

		// Once size is 3, returned executors are kept, so available climbs 1, 2, 3 while size
		// stays 3, whichever executor is given back.
		pool.give(takenB);
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(1, pool.getAvailableCount());

		pool.give(takenE);
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(2, pool.getAvailableCount());

		pool.give(takenC);
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(3, pool.getAvailableCount());
	}

	@Test
	public void dynamic_threadBattle_SUCCESS() {
		// Dynamic pool (3, 5) shared by 1000 threads; each thread needs an executor only briefly.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator, 3, 5);
		config.destructor = destructor;
		config.timeoutMS = 1000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		List<Thread> threads = new ArrayList<>();
		SynchronizedCounter counter = new SynchronizedCounter();
		SynchronizedCounter counterOK = new SynchronizedCounter();
		for (int i = 0; i < 1000; i++) {
			Thread t = new Thread(() -> {
				TimeToolkit.sleep(MathToolkit.randomInt(1, 50));
				String taken = pool.tryTake();
				TimeToolkit.tick();
				pool.give(taken);
				if (taken != null) {
					counterOK.increase();
				}
				counter.increase();
			});
			threads.add(t);
		}

		for (Thread t : threads) {
			t.start();
		}

		long start = TimeToolkit.now();
		while (counter.getValue() < 1000 && !TimeToolkit.timedOut(start, 60 * 1000)) {
			TimeToolkit.sleep(10);
		}

		// All 1000 tryTake calls must have received an executor despite the cap of 5.
		Assert.assertEquals(1000, counterOK.getValue());
	}

	// ================================================================================================================
	// dynamic on demand
	// ================================================================================================================

	@Test
	public void onDemand_kill_SUCCESS() throws TimeoutException {
		// Generator-only config: each take creates an executor, and, as the tests below show, a
		// give sends it to the destructor instead of keeping it.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator);
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Creates "0"; while it is out, size is 1.
		String taken = pool.take();
		Assert.assertEquals(1, pool.getPoolSize());

		pool.destroyAll();
		Assert.assertEquals(0, pool.getPoolSize());

		/* recover */
		pool.give(taken);
		// "0" is the only executor ever created, so whether destroyAll or the later give reached
		// the destructor, it must be the last one destroyed.
		Assert.assertEquals("0", lastDestroyed);
	}

	@Test
	public void onDemand_useThree_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		/* ! cannot test if really new each time without reflection */
		pool.take();
		// Only checks that three takes in a row succeed.
		pool.take();
		pool.take();
	}

	@Test
	public void onDemand_returnTwice_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator);
		config.destructor = destructor;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		// The first give already passes "0" to the destructor instead of keeping it.
		pool.give(taken);
		Assert.assertEquals("0", lastDestroyed);
		// A second give of the same executor leaves size 0, and "0" is still the last value the
		// destructor saw.
		pool.give(taken);
		Assert.assertEquals(0, pool.getPoolSize());
		Assert.assertEquals("0", lastDestroyed);
	}

	@Test
	public void onDemand_threadBattle_SUCCESS() {
		// On-demand pool without a destructor, shared by 1000 threads.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(generator);

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		List<Thread> threads = new ArrayList<>();
		SynchronizedCounter counter = new SynchronizedCounter();
		SynchronizedCounter counterOK = new SynchronizedCounter();
		for (int i = 0; i < 1000; i++) {
			Thread t = new Thread(() -> {
				TimeToolkit.sleep(MathToolkit.randomInt(1, 50));
				String taken = pool.tryTake();
				TimeToolkit.tick();
				pool.give(taken);
				if (taken != null) {
					counterOK.increase();
				}
				counter.increase();
			});
			threads.add(t);
		}

		for (Thread t : threads) {
			t.start();
		}

		long start = TimeToolkit.now();
		while (counter.getValue() < 1000 && !TimeToolkit.timedOut(start, 60 * 1000)) {
			TimeToolkit.sleep(10);
		}

		// Every one of the 1000 tryTake calls must have received an executor.
		Assert.assertEquals(1000, counterOK.getValue());
	}

	// ================================================================================================================
	// dynamic decay
	// ================================================================================================================

	@Test
	public void dynamicDecay_kill_SUCCESS() throws TimeoutException {
		// Config (50, generator, 5): 50 is a time value and 5 a cap, as the tests below show; the
		// pool starts empty.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 5);
		config.destructor = destructor;
		ExecutorPool<String> pool = new ExecutorPool<>(config);
		Assert.assertEquals(0, pool.getPoolSize());

		pool.destroyAll();
		// destroyAll on the still-empty pool leaves size 0.
		Assert.assertEquals(0, pool.getPoolSize());
	}

	@Test
	public void dynamicDecay_useThree_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		Set<String> taken = ListToolkit.convertToSet(pool.take(), pool.take(), pool.take());
		// The first three takes create the generator's first three executors.
		Assert.assertEquals(taken, ListToolkit.convertToSet("0", "1", "2"));
		Assert.assertEquals(3, pool.getPoolSize());
		Assert.assertEquals(0, pool.getAvailableCount());
	}

	@Test
	public void dynamicDecay_decay_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// The taken executor is never given back, yet 600 ms later size is expected to be 0, so
		// the pool drops executors over time.
		pool.take();
		Assert.assertEquals(1, pool.getPoolSize());
		TimeToolkit.sleep(600);
		Assert.assertEquals(0, pool.getPoolSize());
	}

	@Test
	public void dynamicDecay_returnTwice_SUCCESS() throws TimeoutException {
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 5);
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		String taken = pool.take();
		Assert.assertEquals(1, pool.getPoolSize());
		// After the give the executor stays in the pool, and a second give does not change the
		// size.
		pool.give(taken);
		Assert.assertEquals(1, pool.getPoolSize());
		pool.give(taken);
		Assert.assertEquals(1, pool.getPoolSize());
	}

	@Test(expected = TimeoutException.class)
	public void dynamicDecay_useMoreThanMaximum_FAIL() throws TimeoutException {
		// Cap of 2 with a 100 ms timeout; the third take must time out.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 2);
		config.timeoutMS = 100;
		ExecutorPool<String> pool = new ExecutorPool<>(config);

		// Stays -1 until just before the third take, so only that take's exception can pass the
		// start > -1 check.
		long start = -1;
		try {
			Assert.assertEquals(0, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			pool.take();
			Assert.assertEquals(1, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			pool.take();
			Assert.assertEquals(2, pool.getPoolSize());
			Assert.assertEquals(0, pool.getAvailableCount());
			/* critical stuff */
			start = TimeToolkit.now();
			pool.take();
		} catch (TimeoutException e) {
			Assert.assertTrue(start > -1);
			Assert.assertTrue(TimeToolkit.timedOut(start, 100));
			throw e;
		}
	}

	@Test
	public void dynamicDecay_recoverAfterUsingMoreThanMaximum_SUCCESS() throws TimeoutException {
		// Cap of 2 and a 100 ms timeout; after one give the next take must succeed.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 2);
		config.timeoutMS = 100;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		String taken = pool.take();
		pool.take();
		try {
			pool.take();
			Assert.fail();
		} catch (TimeoutException e) {
		}

		pool.give(taken);
		pool.take();
	}

	@Test
	public void dynamicDecay_threadBattle_SUCCESS() {
		// Decaying pool with a cap of 5 shared by 1000 threads.
		ExecutorPoolConfig<String> config = new ExecutorPoolConfig<>(50, generator, 5);
		config.destructor = destructor;
		config.timeoutMS = 1000;

		ExecutorPool<String> pool = new ExecutorPool<>(config);
		List<Thread> threads = new ArrayList<>();
		SynchronizedCounter counter = new SynchronizedCounter();
		SynchronizedCounter counterOK = new SynchronizedCounter();
		for (int i = 0; i < 1000; i++) {
			Thread t = new Thread(() -> {
				TimeToolkit.sleep(MathToolkit.randomInt(1, 50));
				String taken = pool.tryTake();
				TimeToolkit.tick();
				pool.give(taken);
				if (taken != null) {
					counterOK.increase();
				}
				counter.increase();
			});
			threads.add(t);
		}

		for (Thread t : threads) {
			t.start();
		}

		long start = TimeToolkit.now();
		while (counter.getValue() < 1000 && !TimeToolkit.timedOut(start, 60 * 1000)) {
			TimeToolkit.sleep(10);
		}

		// All 1000 tryTake calls must have received an executor.
		Assert.assertEquals(1000, counterOK.getValue());
	}

	// ================================================================================================================
	// synchronized counter
	// ================================================================================================================

	class SynchronizedCounter {
		/**
		 * Both methods synchronize on the instance, so increments from the 1000 worker threads are
		 * not lost and the polling thread sees the current count.
		 */
		private int value = 0;

		public SynchronizedCounter() {
		}

		public synchronized void increase() {
			value++;
		}

		/**
		 * The synchronized read makes the polling loop see the workers' latest increments.
		 */
		public synchronized int getValue() {
			return value;
		}
	}
}
