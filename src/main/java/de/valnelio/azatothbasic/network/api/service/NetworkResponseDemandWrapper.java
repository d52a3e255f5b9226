/*
 * Serializable pair of a payload and the response id under which an answer to it is expected; the
 * class only stores both values and returns them unchanged.
 */
package de.valnelio.azatothbasic.network.api.service;

import java.io.Serializable;

public class NetworkResponseDemandWrapper implements Serializable {
	private static final long serialVersionUID = 7568553730431357922L;
	private Serializable content;
	private String responseId;
	
	
	public NetworkResponseDemandWrapper(Serializable content, String responseId) {
		this.content = content;
		this.responseId = responseId;
	}
	
	
	public Serializable getContent() {
		return content;
	}
	
	
	public String getResponseId() {
		return responseId;
	}
	
}
