package de.valnelio.azatothbasic.network.services;

import java.io.Serializable;

/**
 * Represents the service implementation for the ServiceServer. 
 */
public interface Service {
	
	/**
	 * Proceeds the given request and generates the answer.
	 * 
	 * @param request
	 * @return
	 */
	public Serializable proceed(Serializable request);
	
}
