/*
 * Holds two values as one immutable unit, with equality and hashing built from both positions so
 * pairs work as map or set keys. Positions are compared with ObjectToolkit.equals, so Pair.p(0,
 * "x") does not equal Pair.p(0L, "x"), since an Integer never equals a Long.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

/**
 * Two values in a fixed order. Equal when both positions are equal, so it serves as a map key.
 */
public class Pair<A, B> {

	private final A a;
	private final B b;
	
	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}
	
	public static <A, B> Pair<A, B> p(A a, B b) {
		return new Pair<>(a, b);
	}
	
	public A getFirst() {
		return this.a;
	}
	
	public B getSecond() {
		return this.b;
	}
	
	@Override
	public int hashCode() {
		int aHash = (this.a == null ? 0 : this.a.hashCode());
		int bHash = (this.b == null ? 0 : this.b.hashCode());
		// A null position counts as 0. For example, p(1, 2) hashes to 31 * 1 + 2 = 33, while p(2,
		// 1) gives 63, so swapping the values changes the hash.
		return 31 * aHash + bHash;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof Pair<?, ?>) {
			Pair<?, ?> otherPair = (Pair<?, ?>)other;
			return ObjectToolkit.equals(this.a, otherPair.a) && ObjectToolkit.equals(this.b, otherPair.b);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "["+StringToolkit.toString(this.a)+";"+StringToolkit.toString(this.b)+"]";
	}
	
}
