/*
 * Checked exception carrying only a message, for cases where a configuration cannot be used.
 */
package de.valnelio.azatothbasic.exceptions;

public class ConfigNotAvailableException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 4117163789340333417L;

	public ConfigNotAvailableException(String message) {
		super(message);
	}

}
