package de.valnelio.azatothbasic.tools;

/**
 * Holds one value that can be replaced, e.g. from inside a lambda.
 */
public class Wrapper<T> {

	private T value;
	
	public Wrapper(T value) {
		this.value = value;
	}
	
	public T getValue() {
		return this.value;
	}
	
	public void setValue(T value) {
		this.value = value;
	}
	
}
