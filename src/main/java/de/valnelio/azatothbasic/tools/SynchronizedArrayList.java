/*
 * Wraps an ArrayList and guards each operation with a Semaphore: methods that only read take
 * lockRead, methods that change the list take lockWrite, and each releases its lock in a finally
 * block, also when the list throws. Each return is evaluated inside the try, so the result is
 * computed before the lock is released. subList and both toArray methods hand out copies rather
 * than the backing storage.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * list being able to parallelize read- and write-access.
 * Beware of avoiding using the Iterator inside the class
 * that should be blocked-proof!
 */
public final class SynchronizedArrayList<T> implements List<T>, Serializable{

	private static final long serialVersionUID = -1444304012478721732L;
	
	private ArrayList<T> list;
	/**
	 * Transient because the lock is not serialized; readObject creates a fresh one.
	 */
	private transient Semaphore semaphore;
	
	public SynchronizedArrayList() {
		this.list = new ArrayList<T>();
		this.semaphore = new Semaphore();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Without this the field would be null after deserialization and the first call would
		// throw.
		this.semaphore = new Semaphore();
	}
	
	/**
	 * Copies the list while holding the read lock; toString prints through this copy.
	 */
	public List<T> getAll(){
		try {
			this.semaphore.lockRead();
			List<T> copy = ListToolkit.copy(this.list);
			return copy;
		}finally {
			this.semaphore.unlockRead();
		}
	}
	
	@Override
	public void add(int index, T element) {
		try {
			this.semaphore.lockWrite();
			this.list.add(index, element);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		try {
			this.semaphore.lockWrite();
			return this.list.addAll(c);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		try {
			this.semaphore.lockWrite();
			return this.list.addAll(index, c);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public void clear() {
		try {
			this.semaphore.lockWrite();
			this.list.clear();
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean contains(Object o) {
		try {
			this.semaphore.lockRead();
			return this.list.contains(o);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		try {
			this.semaphore.lockRead();
			return this.list.containsAll(c);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public T get(int index) {
		try {
			this.semaphore.lockRead();
			return this.list.get(index);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public int indexOf(Object o) {
		try {
			this.semaphore.lockRead();
			return this.list.indexOf(o);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public boolean isEmpty() {
		try {
			this.semaphore.lockRead();
			return this.list.isEmpty();
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public Iterator<T> iterator() {
		// The read lock covers only creating the iterator; traversal afterwards runs on the
		// backing list with no lock held.
		try {
			this.semaphore.lockRead();
			return this.list.iterator();
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public int lastIndexOf(Object o) {
		try {
			this.semaphore.lockRead();
			return this.list.lastIndexOf(o);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public ListIterator<T> listIterator() {
		// As with iterator(), the lock is released on return, and set, add or remove calls on the
		// returned iterator act on the backing list directly.
		try {
			this.semaphore.lockRead();
			return this.list.listIterator();
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public ListIterator<T> listIterator(int index) {
		try {
			this.semaphore.lockRead();
			return this.list.listIterator(index);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public T remove(int index) {
		try {
			this.semaphore.lockWrite();
			// An index at or past the end returns null instead of throwing, e.g. size 3 and
			// remove(3) gives null; a negative index still reaches ArrayList and throws.
			if (this.list.size() <= index) {
				return null;
			}
			return this.list.remove(index);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		try {
			this.semaphore.lockWrite();
			return this.list.removeAll(c);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		try {
			this.semaphore.lockWrite();
			return this.list.retainAll(c);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public T set(int index, T element) {
		try {
			this.semaphore.lockWrite();
			return this.list.set(index, element);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public int size() {
		try {
			this.semaphore.lockRead();
			return this.list.size();
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public List<T> subList(int fromIndex, int toIndex) {
		try {
			this.semaphore.lockRead();
			// Returns a copy rather than a view, so changes to the sublist do not reach this list.
			return new ArrayList<T>(this.list.subList(fromIndex, toIndex));
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public Object[] toArray() {
		try {
			this.semaphore.lockRead();
			return this.list.toArray();
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public <G> G[] toArray(G[] array) {
		try {
			this.semaphore.lockRead();
			return this.list.toArray(array);
		}finally {
			this.semaphore.unlockRead();
		}
	}

	@Override
	public boolean add(T e) {
		try {
			this.semaphore.lockWrite();
			return this.list.add(e);
		}finally {
			this.semaphore.unlockWrite();
		}
	}

	@Override
	public boolean remove(Object o) {
		try {
			this.semaphore.lockWrite();
			return this.list.remove(o);
		}finally {
			this.semaphore.unlockWrite();
		}
	}
	
	/**
	 * Printed from getAll, so the text comes from a copy taken under the read lock.
	 */
	public String toString() {
		return this.getAll().toString();
	}
}
