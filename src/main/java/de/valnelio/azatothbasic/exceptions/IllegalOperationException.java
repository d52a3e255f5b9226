package de.valnelio.azatothbasic.exceptions;

/**
 * Shall be used if illegal operations are executed.
 */
public class IllegalOperationException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 1882140167877790072L;

	/**
	 * This is a checked exception, so callers must catch it or declare it.
	 */
	public IllegalOperationException(String message) {
		super(message);
	}

}
