/*
 * Exception for a failed network connection; it only passes its message on to BasicException.
 */
package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.exceptions.BasicException;

public class NetworkConnectionException extends BasicException {
	private static final long serialVersionUID = 997631018441538659L;
	
	public NetworkConnectionException(String message) {
		super(message);
	}
	
}
