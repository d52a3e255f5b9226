package de.valnelio.azatothbasic.toolkit.support;

/**
 * Interface for a generic implementation of filter algorithms with no limitations to the object type parameter {@code FilteredObject}.
 *
 * @param <FilteredObject> The filtered object type. This is not limited to primitives.
 */
public interface Filter<FilteredObject> {

	/**
	 * Indicates if the given object is accepted by the filter.
	 * 
	 * @param toFilter The object to test.
	 * @return {@code true} if the object is accepted by the filter.
	 */
	boolean accept(FilteredObject toFilter);
}
