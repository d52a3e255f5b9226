package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.network.api.NetworkMessage;

public interface NetworkListener {
	
	/**
	 * Is called when a message arrived.
	 * 
	 * @param message
	 */
	public void receive(NetworkMessage message);
	
}
