package de.valnelio.azatothbasic.network.api;

import de.valnelio.azatothbasic.network.api.service.NetworkListener;

public interface ServerSideNetworkListener extends NetworkListener {
	
	/**
	 * Is called when a client has connected to the server.
	 * 
	 * @param clientId
	 */
	public void connected(String clientId);
	
	
	/**
	 * Is called when a client has disconnected from the server.
	 * 
	 * @param clientId
	 */
	public void disconnected(String clientId);
	
	
	/**
	 * Is called when the server has been started.
	 */
	public void started();
	
	
	/**
	 * Is called when the server has been stopped.
	 */
	public void stopped();
	
}
