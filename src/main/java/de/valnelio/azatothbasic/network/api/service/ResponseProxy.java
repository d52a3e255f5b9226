/*
 * Base class that waits for one answer by id: receive keeps the content of a NetworkResponse whose
 * id matches, then stopWaiting removes the subclass's listeners and sets the volatile flag.
 */
package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.network.api.NetworkMessage;

import java.io.Serializable;

public abstract class ResponseProxy {
	protected Object responseContent;
	protected String id;
	private volatile boolean responseReceived = false;
	
	
	public ResponseProxy(String id) {
		this.id = id;
		this.responseContent = null;
	}
	
	
	public void receive(NetworkMessage msg) {
		Serializable content = msg.getContent();
		if((content instanceof NetworkResponse)) {
			NetworkResponse response = (NetworkResponse)content;
			if(this.id.equals(response.getId())) {
				responseContent = response.getContent();
				this.stopWaiting();
			}
		}
	}
	
	protected abstract void stopListeners();
	
	
	protected void stopWaiting() {
		this.stopListeners();
		responseReceived = true;
	}
	
	
	public boolean hasResponseArrived() {
		return responseReceived;
	}
	
	
	/**
	 * Spins with Thread.yield and no timeout until the flag is set; responseContent is written
	 * before that volatile write, so it is visible here, and it stays null if waiting was stopped
	 * without an answer.
	 */
	public Object getResponse() {
		while(!responseReceived) {
			Thread.yield();
		}
		
		return this.responseContent;
	}
}
