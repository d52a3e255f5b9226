package de.valnelio.azatothbasic.concurrency.pool;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

import java.util.List;

/**
 * The configuration of {@link ExecutorPool} instances.
 *
 * @param <Executor> the type of the elements in the pool
 */
public class ExecutorPoolConfig<Executor> {

  private static final Logger destructorLog = LoggerFactory.getLogger(ExecutorDestructor.class);

  /**
   * The behavior of the pool.
   */
  public ExecutorPoolBehavior behavior;
  /**
   * The object to create new executors.
   */
  public ExecutorGenerator<Executor> generator;

  /**
   * Creates a pool with on demand creation.
   *
   * @param generator ExecutorGenerator to provide executors
   */
  public ExecutorPoolConfig(ExecutorGenerator<Executor> generator) {
    // maxPoolSize stays unbounded, so every take() creates a new executor.
    behavior = ExecutorPoolBehavior.ON_DEMAND_CREATION;
    this.generator = generator;
  }

  /**
   * Creates a pool with preallocated elements by generating them.
   *
   * @param generator ExecutorGenerator to generate executors
   * @param size      the number of elements that pool should contain initially
   */
  public ExecutorPoolConfig(ExecutorGenerator<Executor> generator, int size) {
    behavior = ExecutorPoolBehavior.FIX_SIZE_POOL;
    this.generator = generator;
    // A size of zero or less makes the pool unbounded.
    maxPoolSize = size;
  }

  /**
   * Creates a decaying pool.
   *
   * @param decayMS the time the pool has to be unused in order to drop an
   *                element
   * @param generator       the generator to produce elements
   * @param maxSize         the maximum size of the pool
   */
  public ExecutorPoolConfig(long decayMS, ExecutorGenerator<Executor> generator, int maxSize) {
    behavior = ExecutorPoolBehavior.DYNAMIC_DECAYING_POOL;
    this.generator = generator;
    // Only this behavior starts the decay thread that reads decayMS.
    this.decayMS = decayMS;
    maxPoolSize = maxSize;
  }

  /**
   * Creates a dynamic pool that tries to shrink down to a given optimal size
   * and is allowed to grow to a given max size.
   *
   * @param generator   the generator to produce new elements
   * @param optimalSize the desired optimal size
   * @param maxSize     the max size of the pool
   */
  public ExecutorPoolConfig(ExecutorGenerator<Executor> generator, int optimalSize, int maxSize) {
    behavior = ExecutorPoolBehavior.DYNAMIC_POOL;
    this.generator = generator;
    // With optimalSize 0 every returned executor is destroyed, because a returned one is itself
    // still counted.
    this.optimalPoolSize = optimalSize;
    maxPoolSize = maxSize;
  }

  /**
   * Creates a pool with a list of given objects.
   *
   * @param pool list of executors to manage
   */
  public ExecutorPoolConfig(List<Executor> pool) {
    behavior = ExecutorPoolBehavior.FIX_POOL;
    initialPool = pool;
    // A null list throws here, and null entries count toward the size although the pool skips
    // them.
    maxPoolSize = pool.size();
  }

  /**
   * Destructor to executor on delete (may be null)
   */
  public ExecutorDestructor<Executor> destructor = executor ->
      destructorLog.debug("Executor {} destruction requested. Doing nothing.", executor);

  /**
   * Initial pool (may be empty)
   */
  public List<Executor> initialPool;

  /**
   * Timeout to be used for taking executors
   */
  public long timeoutMS = 1000;

  /**
   * Timeout for decaying pool unused object removal.
   */
  public long decayMS = 1000;

  /**
   * Max size of the pool.
   */
  public int maxPoolSize = Integer.MAX_VALUE;
  /**
   * The desired size of the pool (the one it should try to shrink).
   */
  public int optimalPoolSize = 0;

}
