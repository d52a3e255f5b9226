package de.valnelio.azatothbasic.network.api;

import de.valnelio.azatothbasic.network.api.service.NetworkConnectionException;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.ResponseProxy;

import java.io.Serializable;
import java.util.List;

public interface Server {
    
    /**
     * Connects the server, so it is ready to accept clients.
     * 
     * @throws NetworkConnectionException 
     */
    public void connect() throws NetworkConnectionException;
    
    /**
     * Disconnects the server.
     */
    public void disconnect();
    
    /**
     * Sends a message to the client that is identified by the given id.
     * 
     * @param id
     * @param message
     * @throws NetworkDeliveryException
     */
    public void send(String id, Serializable message) throws NetworkDeliveryException;
    
    /**
     * Answers the given request.
     * 
     * @param request
     * @param answer
     * @throws NetworkDeliveryException
     */
    public void sendResponse(NetworkMessage request, Serializable answer) throws NetworkDeliveryException;
    
    /**
     * Sends a message, that demands a response by the client. Only the client is allowed to answer.
     * The returned proxy object lets you wait for the response.
     * 
     * @param id
     * @param message
     * @throws NetworkDeliveryException
     */
    public ResponseProxy sendWithResponse(String id, Serializable message) throws NetworkDeliveryException;
    
    /**
     * Sends a message to all connected clients.
     * 
     * @param message
     * @throws NetworkDeliveryException 
     */
    public void broadcast(Serializable message) throws NetworkDeliveryException;
    
    /**
     * Adds a listener to this server. This is interessting if you want to receive responses!
     * 
     * @param listener
     */
    public void addListener(ServerSideNetworkListener listener);
    
    /**
     * Removes a listener on this server.
     * 
     * @param listener
     */
    public void removeListener(ServerSideNetworkListener listener);
    
    /**
     * @return true if server is started up.
     */
    public boolean isConnected();
    
    /**
     * @return a list with the ids of all clients that are connected to this server.
     */
    public List<String> getConnected() throws NetworkConnectionException;
    
}
