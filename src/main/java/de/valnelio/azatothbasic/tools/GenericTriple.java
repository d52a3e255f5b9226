/*
 * Immutable holder of three values of independent types, compared by position with nulls allowed.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class GenericTriple<A, B, C> {

	private final A a;
	private final B b;
	private final C c;
	
	public GenericTriple(A a, B b, C c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
	
	public A getFirst() {
		return this.a;
	}
	
	public B getSecond() {
		return this.b;
	}
	
	public C getThird() {
		return this.c;
	}
	
	@Override
	public int hashCode() {
		int aHash = (this.a == null ? 0 : this.a.hashCode());
		int bHash = (this.b == null ? 0 : this.b.hashCode());
		int cHash = (this.c == null ? 0 : this.c.hashCode());
		// Sum of the three hashes with null counted as 0, e.g. ("x", null, 1) gives "x".hashCode()
		// + 0 + 1; permutations of the same values collide but stay unequal, which hashing allows.
		return aHash+bHash+cHash;
	}
	
	@Override
	public boolean equals(Object other) {
		// Any triple matches regardless of its type arguments; components are then compared slot
		// by slot, first with first, second with second, third with third.
		if (other instanceof GenericTriple<?, ?, ?>) {
			@SuppressWarnings("unchecked")
			GenericTriple<Object, Object, Object> otherTriple = (GenericTriple<Object, Object, Object>)other;
			
			if (ObjectToolkit.equals(this.a, otherTriple.a) && ObjectToolkit.equals(this.b, otherTriple.b) && ObjectToolkit.equals(this.c, otherTriple.c)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Renders as "[a;b;c]", with each part passed through StringToolkit.toString.
		return "["+StringToolkit.toString(this.a)+";"+StringToolkit.toString(this.b)+";"+StringToolkit.toString(this.c)+"]";
	}
	
}
