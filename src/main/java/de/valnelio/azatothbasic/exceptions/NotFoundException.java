package de.valnelio.azatothbasic.exceptions;

import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown in any case where keys or other fundamental structures can not be
 * requested because they do not exist in a logical context.
 */
public class NotFoundException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 7498914751335575455L;

	private List<Object> keys;

	public NotFoundException(String message, List<?> keys) {
		super(message);
		
		// Copies the given list so that later changes to the caller's list do not alter the
		// reported keys.
		this.keys = new ArrayList<Object>(keys);
	}

	public NotFoundException(String message, Object key) {
		super(message);
		
		this.keys = ListToolkit.convertToList(key);
	}

	/**
	 * Returns all entries that could not be found in an operation.
	 */
	public List<Object> getKeys() {
		return keys;
	}

	/**
	 * Returns the first of the found keys that could not be found
	 */
	public Object getKey() {
		// Throws IndexOutOfBoundsException when the key list is empty, for example when it was
		// built from an empty list.
		return keys.get(0);
	}

}
