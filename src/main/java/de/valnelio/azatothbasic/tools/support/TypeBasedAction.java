package de.valnelio.azatothbasic.tools.support;

/**
 * Represents an action performed on the value given.
 */
public interface TypeBasedAction<T> {
	/**
	 * Called once per value to act on, typed by T.
	 */
	void perform(T value);
}
