/*
 * Exception for a failed delivery that keeps the payload which could not be sent, so a caller can
 * read it back through getFailedDelivery.
 */
package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.exceptions.BasicException;

import java.io.Serializable;

public class NetworkDeliveryException extends BasicException {
	private static final long serialVersionUID = -4859540995069833759L;
	private Serializable msg;
	
	public NetworkDeliveryException(String errorMessage, Serializable msg) {
		super(errorMessage);
		this.msg = msg;
	}
	
	public Serializable getFailedDelivery() {
		return msg;
	}
	
}
