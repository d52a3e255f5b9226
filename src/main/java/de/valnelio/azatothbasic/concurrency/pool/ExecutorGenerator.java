package de.valnelio.azatothbasic.concurrency.pool;

/**
 * Interface to create a new Executor instance for the pool.
 *
 * @param <Executor> the type of Executor
 */
public interface ExecutorGenerator<Executor> {

  /**
   * Called once per slot for FIX_SIZE_POOL, and on demand by take() for the dynamic and on-demand
   * behaviors.
   */
  Executor create();

}
