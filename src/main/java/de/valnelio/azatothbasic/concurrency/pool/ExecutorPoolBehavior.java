package de.valnelio.azatothbasic.concurrency.pool;

/**
 * The available behaviors of an executor pool.
 */
public enum ExecutorPoolBehavior {

  /**
   * Here a number of Executors can be given to the constructor and these
   * will be used for the pool. The pool will neither try to generate a new
   * Executor, nor it will destroy the ones returned.
   */
  FIX_POOL,
  /**
   * The pool will populate before runtime by generating given count of
   * executors. For these executors destruction will not be called.
   */
  FIX_SIZE_POOL,
  /**
   * The pool will have a given size and try to shrink to that size, but is
   * allowed to grow as necessary. By that this can be a problem, if the pool
   * has not a maximum size, since it will generate a lot of elements.
   */
  DYNAMIC_POOL,
  /**
   * Similar to {@link #DYNAMIC_POOL}, but adds a time dependant deletion of
   * unused elements.
   */
  DYNAMIC_DECAYING_POOL,
  /**
   * The pool will not collect any elements and just generate the one that is
   * requested. Destruction will be called as soon an element is returned.
   */
  ON_DEMAND_CREATION
}
