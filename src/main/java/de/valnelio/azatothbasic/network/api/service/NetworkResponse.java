/*
 * Serializable answer carrying the id of the request it answers; ResponseProxy.receive only takes
 * its content when that id equals its own.
 */
package de.valnelio.azatothbasic.network.api.service;

import java.io.Serializable;

public class NetworkResponse implements Serializable {
	private static final long serialVersionUID = -3905988217708485500L;
	private String id;
	private Serializable content;
	
	public NetworkResponse(String id, Serializable content) {
		this.id = id;
		this.content = content;
	}
	
	
	public Serializable getContent() {
		return content;
	}
	
	
	public String getId() {
		return id;
	}
	
}
