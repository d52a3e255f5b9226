/*
 * Checked exception carrying only a message, for failures reported from network operations.
 */
package de.valnelio.azatothbasic.exceptions;

public class NetworkException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 6168204032399805105L;

	public NetworkException(String message) {
		super(message);
	}

}
