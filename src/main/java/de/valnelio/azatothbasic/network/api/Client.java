package de.valnelio.azatothbasic.network.api;

import de.valnelio.azatothbasic.network.api.service.NetworkConnectionException;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.ResponseProxy;

import java.io.Serializable;

public interface Client {
	
	/**
	 * Connects to the server.
	 */
	public void connect() throws NetworkConnectionException;
	
	/**
	 * Sends a request to the server. The request is anonymous, so no response by 
	 * the server will be addressed to this specific request.
	 * 
	 * @param msg
	 * @throws NetworkDeliveryException
	 */
	public void send(Serializable msg) throws NetworkDeliveryException;
	
	/**
	 * Answers the given request.
	 * 
	 * @param request
	 * @param answer
	 * @throws NetworkDeliveryException
	 */
	public void sendResponse(NetworkMessage request, Serializable answer) throws NetworkDeliveryException;
	
	/**
	 * Sends a request to the server. The request is given a unique ID. Only the server
	 * has the right, to send a response to the request. The returned proxy object lets you
	 * wait for the response.
	 * 
	 * @param msg
	 * @return
	 * @throws NetworkDeliveryException
	 */
	public ResponseProxy sendWithResponse(Serializable msg) throws NetworkDeliveryException;
	
	/**
	 * @return true if this client has an established connection to a server on client side.
	 */
	public boolean isConnected();
	
	/**
	 * Disconnects from the server.
	 */
	public void disconnect();
	
	/**
	 * Adds an listener to the client.
	 * 
	 * @param listener
	 */
	public void addListener(ClientSideNetworkListener listener);
	
	/**
	 * Removes an listener from the client if present.
	 * 
	 * @param listener
	 */
	public void removeListener(ClientSideNetworkListener listener);
	
}
