package de.valnelio.azatothbasic.network.api;

import java.io.Serializable;

/**
 * This is a wrapper object, that allows to store the source of a request. This is 
 * needed redundantly, because the source is also given by the server. When listening 
 * on a client, there is only the sender of the message (wich is the server), but no 
 * information about the initial sender! When sending a response, we therefor can assure
 * that the right client will get the response!
 */
public class NetworkMessage {
	private Serializable msg;
	private String source;
	private String responseId;
	
	
	public NetworkMessage(Serializable msg, String source, String responseId) {
		this.msg = msg;
		this.source = source;
		this.responseId = responseId;
	}
	
	
	public Serializable getContent() {
		return msg;
	}
	
	
	public String getSource() {
		return source;
	}
	
	
	/**
	 * @return true, if the message demands a response.
	 */
	public boolean doesDemandResponse() {
		if (responseId != null) {
			return true;
		}
		return false;
	}
	
	
	public String getResponseId() {
		return responseId;
	}
	
}
