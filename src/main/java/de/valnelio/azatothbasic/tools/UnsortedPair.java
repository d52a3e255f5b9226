/*
 * Holds two values of one type whose order does not matter for equality or hashing, though
 * getFirst and getSecond keep the order given.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class UnsortedPair<T> {

	private final T a;
	private final T b;
	
	public UnsortedPair(T a, T b) {
		this.a = a;
		this.b = b;
	}
	
	public T getFirst() {
		return this.a;
	}
	
	public T getSecond() {
		return this.b;
	}
	
	public boolean contains(Object obj) {
		// True if obj matches either slot.
		if (ObjectToolkit.equals(obj, this.a) || ObjectToolkit.equals(obj, this.b)) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		return StringToolkit.implode("[", this.a, ",", this.b, "]");
	}
	
	@Override
	public int hashCode() {
		int aHash = (this.a != null ? this.a.hashCode() : 0);
		int bHash = (this.b != null ? this.b.hashCode() : 0);
		// Addition is order-independent, so ("a","b") and ("b","a") get the same hash, as equals
		// requires.
		return aHash + bHash;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof UnsortedPair<?>)) {
			return false;
		}
		
		@SuppressWarnings("unchecked")
		UnsortedPair<T> other = (UnsortedPair<T>)o;
		
		// Matches straight or crossed: ("a","b") equals ("b","a"), but ("a","a") does not equal
		// ("a","b").
		if ((ObjectToolkit.equals(this.a, other.a) && ObjectToolkit.equals(this.b, other.b))|| (ObjectToolkit.equals(this.a, other.b) && ObjectToolkit.equals(this.b, other.a))) {
			return true;
		}
		return false;
	}
	
}
