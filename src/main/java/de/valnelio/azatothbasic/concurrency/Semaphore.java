package de.valnelio.azatothbasic.concurrency;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock: many readers or one writer. Both locks are re-entrant on one thread.
 */
public class Semaphore {

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public void lockRead() {
		lock.readLock().lock();
	}

	public void unlockRead() {
		lock.readLock().unlock();
	}

	public void lockWrite() {
		lock.writeLock().lock();
	}

	public void unlockWrite() {
		lock.writeLock().unlock();
	}
}
