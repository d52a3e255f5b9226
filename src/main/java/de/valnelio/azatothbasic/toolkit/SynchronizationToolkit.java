package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.tools.MapExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Utility class for synchronizing threads using different methods.
 *
 */
public class SynchronizationToolkit {

	/**
	 * A parallel for loop without a thread limit. The executor takes each
	 * original input and returns the calculated mapped output; the set of
	 * all outputs is returned.
	 * 
	 * @param input
	 * @param executor
	 * @param <Input>
	 * @param <Result>
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static <Input, Result> Set<Result> parallelFor(Collection<Input> input,
			final MapExecutor<Input, Result> executor)
			throws InterruptedException, ExecutionException {
		return parallelFor(input, executor, 0);
	}
	
	/**
	 * A parallel for loop. Map/Execute will be called in parallel, using
	 * threadLimit = 0 means unlimited threads. The executor takes each
	 * original input and returns the calculated mapped output; the set of
	 * all outputs is returned.
	 * 
	 * @param input
	 * @param executor
	 * @param threadLimit
	 * @param <Input>
	 * @param <Result>
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static <Input, Result> Set<Result> parallelFor(
			Collection<Input> input, final MapExecutor<Input, Result> executor, int threadLimit)
			throws InterruptedException, ExecutionException {

		List<Callable<Result>> tasks = new ArrayList<>();

		for (final Input i : input) {
			Callable<Result> c = new Callable<Result>() {
				@Override
				public Result call() throws Exception {
					return executor.execute(i);
				}
			};

			tasks.add(c);
		}

		ExecutorService parallelExecutionService;
		if (threadLimit > 0) {
			parallelExecutionService = Executors.newFixedThreadPool(threadLimit);
		} else {
			parallelExecutionService = Executors.newCachedThreadPool();
		}
		try {
			List<Future<Result>> results = parallelExecutionService
					.invokeAll(tasks);
			Set<Result> result = new HashSet<>(input.size());
			for (Future<Result> fr : results) {
				result.add(fr.get());
			}
			return result;
		} finally {
			parallelExecutionService.shutdown();
		}
	}
	
	/**
	 * Starts the task r in an individual Deamon Thread and returns the thread.
	 * @param r
	 * @return
	 */
	public static Thread startInDeamonThread(Runnable r){
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
