package de.valnelio.azatothbasic.exceptions;

/**
 * Shall be used for all currently not implemented methods or features.
 */
public class NotImplementedYetException extends UnsupportedOperationException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -175942274386720698L;
	
	/**
	 * This is unchecked, unlike the BasicException subclasses, so it can be thrown from methods
	 * without a throws clause.
	 */
	public NotImplementedYetException() {
		super("Not implemented yet");
	}
}
