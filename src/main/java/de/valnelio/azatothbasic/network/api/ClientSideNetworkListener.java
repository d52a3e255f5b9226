package de.valnelio.azatothbasic.network.api;

import de.valnelio.azatothbasic.network.api.service.NetworkListener;

public interface ClientSideNetworkListener extends NetworkListener {
	
	/**
	 * Is called when the client has connected to the server.
	 */
	public void connected();
	
	
	/**
	 * Is called when the client has disconnected from the server.
	 */
	public void disconnected();
	
}
