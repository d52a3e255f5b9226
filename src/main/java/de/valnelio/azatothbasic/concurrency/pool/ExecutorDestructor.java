package de.valnelio.azatothbasic.concurrency.pool;

/**
 * Interface to destroy executors on removal from the pool.
 *
 * @param <Executor> the type of Executor to handle
 */
public interface ExecutorDestructor<Executor> {

  /**
   * Called when the pool drops an executor it knows; the pool catches and logs any exception
   * thrown here.
   */
  void destroy(Executor executor);

}
