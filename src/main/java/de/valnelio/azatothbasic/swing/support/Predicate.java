package de.valnelio.azatothbasic.swing.support;

/**
 * Interface to test objects against a criterion.
 * @param <T> type of object this interface accepts
 */
public interface Predicate<T>
{
	/**
	 * Filter an object. {@link Predicate}s are designed to be called multiple times. Thus, any called method should treat objects regarded as equal equally.
	 * @param item the item to filter
	 * @return whether the item meets a certain criteria
	 */
	boolean meetsCriteria(T item);
}
