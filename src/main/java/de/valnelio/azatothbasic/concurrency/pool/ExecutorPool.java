package de.valnelio.azatothbasic.concurrency.pool;

import de.valnelio.azatothbasic.exceptions.TimeoutException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A class to create pools of resources to manage and request from them.
 * The element removed from the pool is not recommended to return on every
 * request, but to be used for a limited time.
 *
 * @param <Executor> the type of the elements in the pool
 */
public class ExecutorPool<Executor> {

  private static final Logger log = LoggerFactory.getLogger(ExecutorPool.class);

  private ExecutorPoolBehavior behavior;
  private ExecutorGenerator<Executor> generator;
  private ExecutorDestructor<Executor> destructor;

  private long timeoutMS;
  private long decayMS;

  private int maxPoolSize;
  private int optimalPoolSize;

  private boolean killed = false;
  private boolean decay = false;

  private List<Executor> availableExecutors;
  private List<UUID> executorRequests;
  private Map<UUID, Executor> executorHandover;
  private Map<Executor, Long> lastTouch;

  /**
   * Creates a new pool from the given configuration. Depending on the
   * behavior the pool is filled directly with the supplied or generated
   * elements.
   *
   * @param config the configuration of the pool
   */
  public ExecutorPool(ExecutorPoolConfig<Executor> config) {
    this.behavior = config.behavior;
    this.generator = config.generator;
    this.destructor = config.destructor;
    this.timeoutMS = config.timeoutMS;
    this.decayMS = config.decayMS;
    this.maxPoolSize = config.maxPoolSize;
    this.optimalPoolSize = config.optimalPoolSize;

    // Zero or a negative size means the pool has no upper bound.
    if (maxPoolSize <= 0) {
      maxPoolSize = Integer.MAX_VALUE;
    }

    // Caps the initial capacity so an unbounded pool does not preallocate Integer.MAX_VALUE slots.
    int arraySize = Math.min(1024, maxPoolSize);

    availableExecutors = new ArrayList<>(arraySize);
    lastTouch = new HashMap<>(arraySize);
    executorRequests = new ArrayList<>();
    executorHandover = new HashMap<>();

    switch (behavior) {

      case FIX_POOL:
        for (Executor executor : config.initialPool) {
          if (executor != null) {
            introduce(executor, null, true);
          }
        }
        break;
      case FIX_SIZE_POOL:
        // A generator exception here aborts construction.
        for (int i = 0; i < maxPoolSize; i++) {
          introduce(generator.create(), null, true);
        }
        break;
      case DYNAMIC_DECAYING_POOL:
        decay = true;
        break;
      default:
        break;
    }

    if (decay) {
      // Daemon thread so it never keeps the JVM alive; it stops once the pool is killed.
      Thread t = new Thread(() -> decayLoop());
      t.setDaemon(true);
      t.start();
      log.info("Startet pool decay thread.");
    }

  }

  private void decayLoop() {

    // With decayMS 1000 the loop sleeps 500 ms after destroying something and 5000 ms when nothing
    // was due.
    long loopTime = decayMS / 2;
    if (loopTime < 1) {
      loopTime = 1;
    }

    long longLoopTime = loopTime * 10;
    if (longLoopTime < 100) {
      longLoopTime = 100;
    }

    while (!killed) {
      // Destroying happens outside the pool lock; only the scan is synchronized.
      List<Executor> toDecay = getDueForDecay();

      if (!toDecay.isEmpty()) {
        for (Executor executor : toDecay) {
          destroy(executor);
        }
        TimeToolkit.sleep(loopTime);
      } else {
        TimeToolkit.sleep(longLoopTime);
      }

      Thread.yield();
    }
  }

  private synchronized List<Executor> getDueForDecay() {
    List<Executor> toDecay = new ArrayList<>();

    // Covers every known executor, taken or available, by the time it was last introduced or
    // returned.
    for (Executor executor : lastTouch.keySet()) {

      if (TimeToolkit.timedOut(lastTouch.get(executor), decayMS)) {
        toDecay.add(executor);
      }

    }

    return toDecay;
  }

  /**
   * Destroys the pool and all elements that are currently in it.
   */
  public void destroyAll() {
    // kill() is true only for the first caller, so destruction runs once.
    if (kill()) {

      log.info("Pool has been killed. Destroying {} executors.",
          availableExecutors.size());

      // Iterates a copy because destroy() removes from availableExecutors.
      for (Executor executor : getAvailable()) {
        // Taken executors are not destroyed here; give() destroys them once the pool is killed.
        destroy(executor);
      }
    }
  }

  private synchronized List<Executor> getAvailable() {
    return new ArrayList<>(availableExecutors);
  }

  private synchronized void touch(Executor executor) {
    if (!killed) {
      // Without decay the timestamp stays 0; only the key's presence matters, for isKnown and the
      // size count.
      long time = 0;

      if (decay) {
        time = TimeToolkit.now();
      }

      lastTouch.put(executor, time);
    }
  }

  private synchronized boolean kill() {
    if (killed) {
      return false;
    } else {
      killed = true;
      return true;
    }
  }

  /**
   * Takes the next available element and removes it from the pool. If the pool
   * is in dynamic mode an attempt to create new elements will be made. If no
   * executor is available or can be given to the caller it will throw an exception.
   *
   * @return the taken element
   * @throws TimeoutException if no element is available in the given timeout span
   */
  public Executor take() throws TimeoutException {

    Executor found;

    switch (behavior) {

      case FIX_POOL:
      case FIX_SIZE_POOL:
        found = takeExecutorOrTimeOut(false);
        break;
      case DYNAMIC_POOL:
      case DYNAMIC_DECAYING_POOL:
        found = takeExecutorOrTimeOut(true);
        break;
      case ON_DEMAND_CREATION:
        // Registered as known but not available, so give() can recognize and destroy it.
        found = generator.create();
        introduce(found, null, false);
        break;
      default:
        throw new UnsupportedOperationException("Behavior " + behavior + " is unknown.");
    }

    return found;
  }

  /**
   * Tries to take one element from the pool. If no element or none can be
   * created this call will return null instead of giving a reference.
   *
   * @return the executor object or null
   */
  public Executor tryTake() {
    // Any exception, including a generator failure, becomes null.
    try {
      return take();
    } catch (Exception e) {
      return null;
    }
  }

  private Executor takeExecutorOrTimeOut(boolean allowDynamicCreation) throws TimeoutException {
    Executor takeMe = takeFirst();

    long start = 0;
    UUID requestID = null;

    while (takeMe == null) {
      if (allowDynamicCreation && !isFull()) {
        try {
          Executor generated = generator.create();
          // The pool can fill between isFull() and introduce(); the rejected executor was never
          // known, so it goes straight to the destructor.
          if (introduce(generated, requestID, false)) {
            takeMe = generated;
          } else {
            destructor.destroy(generated);
          }
        } catch (Exception e) {
          // A failed generation is retried on the next pass until the timeout.
          log.warn("Executor generation failed.", e);
        }
      }

      if (takeMe == null) {
        // On the first miss the call registers a request, so returned executors are handed over,
        // and the timeout starts counting from that miss.
        if (start == 0) {
          start = TimeToolkit.now();
          requestID = requestDelayed();
        }

        if (TimeToolkit.timedOut(start, timeoutMS)) {
          revokeRequest(requestID);
          throw new TimeoutException("Request for an executor timed out.");
        }

        TimeToolkit.tick();
        Thread.yield();

        Executor found = getFromHandover(requestID);
        if (found == null) {
          found = takeFirst();
          if (found != null) {
            revokeRequest(requestID);
          }
        }
        if (found != null) {
          takeMe = found;
        }
      }
    }

    return takeMe;

  }

  private synchronized void revokeRequest(UUID requestID) {
    if (requestID != null) {
      executorRequests.remove(requestID);

      // An executor already handed over but not collected goes back to the list, or is destroyed,
      // so it is not lost.
      if (executorHandover.containsKey(requestID)) {
        Executor nowFree = executorHandover.remove(requestID);
        if (!returnToList(nowFree)) {
          destroy(nowFree);
        }
      }
    }
  }

  private synchronized boolean isFull() {
    // Counts taken and available executors alike.
    if (lastTouch.size() >= maxPoolSize) {
      return true;
    }

    return false;
  }

  private synchronized boolean introduce(Executor executor, UUID fulfillsThisRequest,
      boolean available) {
    if (isFull()) {
      return false;
    }

    touch(executor);

    // Fulfilling a waiting caller's own request cancels it, so no later handover is sent there.
    if (fulfillsThisRequest != null) {
      revokeRequest(fulfillsThisRequest);
    }

    if (available) {
      // Added at the front, where takeFirst() reads, so recently used executors are reused first
      // and idle ones at the back can decay.
      availableExecutors.add(0, executor);
      touch(executor);
    }

    return true;
  }

  private synchronized UUID requestDelayed() {
    UUID requestID = UUID.randomUUID();
    executorRequests.add(requestID);
    return requestID;
  }

  private synchronized Executor getFromHandover(UUID requestID) {
    if (executorHandover.containsKey(requestID)) {
      return executorHandover.remove(requestID);
    } else {
      return null;
    }
  }

  private synchronized Executor takeFirst() {
    if (availableExecutors.isEmpty()) {
      return null;
    } else {
      return availableExecutors.remove(0);
    }
  }

  /**
   * Returns the executor back into the pool.
   *
   * @param executor the executor to return
   */
  public void give(Executor executor) {

    // Unknown executors, foreign or already destroyed, are ignored.
    if (isKnown(executor)) {

      if (killed || behavior == ExecutorPoolBehavior.ON_DEMAND_CREATION) {
        // No need to check if it was returned, since it will be destroyed anyway.
        destroy(executor);
      } else {
        // Try to return to list, and destroy if that went wrong.
        boolean wasReturned = returnToList(executor);
        if (!wasReturned) {
          destroy(executor);
        }
      }

    }

  }

  private synchronized boolean returnToList(Executor executor) {
    if (killed) {
      // If already killed, don't even try to handle the executor.
      return false;
    }

    // Shrinks toward the optimal size: with optimal 4 and 5 known, the returned one is destroyed,
    // leaving 4.
    if (behavior == ExecutorPoolBehavior.DYNAMIC_POOL && lastTouch.size() > optimalPoolSize) {
      return false;
    }

    // A duplicate return still counts as returned, so it is not destroyed.
    if (availableExecutors.contains(executor)) {

      log.warn("Executor {} has been returned that already was in the pool. Ignored.", executor);

    } else if (executorRequests.isEmpty()) {

      availableExecutors.add(0, executor);
      touch(executor);

    } else {

      // Waiting callers are served oldest first; a handed-over executor is not touched.
      UUID oldestRequest = executorRequests.remove(0);
      executorHandover.put(oldestRequest, executor);

    }

    return true;
  }

  private void destroy(Executor executor) {
    // Removal comes first, so the destructor runs at most once per executor.
    if (removeFromListsIfKnown(executor)) {
      if (destructor == null) {
        log.warn("Should destroy executor {}, but there is no destructor given.", executor);
      } else {
        try {
          destructor.destroy(executor);
        } catch (Exception e) {
          log.warn("Destruction of executor {} failed.", executor, e);
        }
      }
    }
  }

  private synchronized boolean removeFromListsIfKnown(Executor executor) {
    if (executor == null) {
      return false;
    }

    if (isKnown(executor)) {
      availableExecutors.remove(executor);
      lastTouch.remove(executor);
      return true;
    } else {
      return false;
    }
  }

  private synchronized boolean isKnown(Executor executor) {
    return lastTouch.keySet().contains(executor);
  }

  /**
   * The current number of available elements in the pool.
   *
   * @return number of available elements
   */
  public synchronized int getAvailableCount() {
    return availableExecutors.size();
  }

  /**
   * The count of elements currently known to the pool (this includes available
   * and the ones which are taken by clients).
   *
   * @return the count of executors under the control of this pool
   */
  public synchronized int getPoolSize() {
    // Taken executors stay in lastTouch after a kill, but the pool reports 0.
    return killed ? 0 : lastTouch.size();
  }
}
