package de.valnelio.azatothbasic.network.tcp.server;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.network.api.NetworkMessage;
import de.valnelio.azatothbasic.network.api.Server;
import de.valnelio.azatothbasic.network.api.ServerSideNetworkListener;
import de.valnelio.azatothbasic.network.api.service.NetworkConnectionException;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.NetworkResponse;
import de.valnelio.azatothbasic.network.api.service.NetworkResponseDemandWrapper;
import de.valnelio.azatothbasic.network.api.service.ResponseProxy;
import de.valnelio.azatothbasic.network.api.service.ServerSideResponseProxy;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.SynchronizedArrayList;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TCPIPServer implements Server, Runnable {

	private static final Logger log = LoggerFactory.getLogger(TCPIPServer.class);

	private int port;

	private SynchronizedArrayList<ServerSideNetworkListener> listeners;
	private SynchronizedArrayList<TCPIPConnectionThread> clients;

	private Map<String, TCPIPConnectionThread> clientIdMap;

	private ServerSocket socket;

	public TCPIPServer(int port)  {

		this.port = port;

		this.listeners = new SynchronizedArrayList<ServerSideNetworkListener>();
		this.clients = new SynchronizedArrayList<TCPIPConnectionThread>();
	}

	/**
	 * Starts the server on the port given to the constructor.
	 */
	@Override
	public void connect() throws NetworkConnectionException {

		synchronized(this) {
			if(this.isConnected()) {
				throw new NetworkConnectionException("already running");
			}

			try {
				this.socket = new ServerSocket(this.port);
				this.socket.setSoTimeout(5000);
			} catch(IOException e) {
				log.warn("Server could not be started.", e);
				throw new NetworkConnectionException(e.getMessage());
			}

			this.clientIdMap = new ConcurrentHashMap<String, TCPIPConnectionThread>();
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Disconnect/stop the server.
	 */
	@Override
	public void disconnect() {

		synchronized(this) {

			if(!this.isConnected()) return;

			try {
				this.socket.close();
			} catch (IOException e) {
				log.warn("Server could not be closed properly.", e);
			}
			this.socket = null;
		}

		this.clientIdMap = null;
		for(TCPIPConnectionThread client : this.clients.getAll()) {
			client.kick("server shutdown");
			this.clients.remove(client);
		}

		for(ServerSideNetworkListener listener : this.listeners.getAll()) {
			listener.stopped();
		}
	}

	/**
	 * Sends a <code>Serializable</code> to the client with a given id.
	 * @param target Client id to which the message is send.
	 * @param msg message, send to client.
	 * @throws NetworkDeliveryException if sending fails
	 */
	@Override
	public void send(String target, Serializable msg) throws NetworkDeliveryException {

		try {

			if(msg == null || target == null || this.clientIdMap == null) {
				throw new NetworkDeliveryException("Can't send (to) nulls.", msg);
			}

			TCPIPConnectionThread thread = this.clientIdMap.get(target);
			if(thread == null) {
				throw new NetworkDeliveryException("Client " + target + " unknown.", msg);
			}

			thread.send(msg);
		} catch(Exception e) {
			log.warn("Sending error.", e);
			throw new NetworkDeliveryException(e.getMessage(), msg);
		}
	}

	/**
	 * Send the message to each connected client
	 */
	@Override
	public void broadcast(Serializable msg) throws NetworkDeliveryException {

		for(TCPIPConnectionThread c : this.clients.getAll()) {
			c.send(msg);
		}
	}

	/**
	 * Passes a message received from a client on to all listeners.
	 * @param msg message received from a client.
	 */
	public void receive(NetworkMessage msg) {
		if(msg == null) throw new NullPointerException();
		for(ServerSideNetworkListener listener : this.listeners.getAll()) {
			listener.receive(msg);
		}
	}

	@Override
	public void addListener(ServerSideNetworkListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(ServerSideNetworkListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public boolean isConnected() {

		if(this.socket != null && !this.socket.isClosed()) {
			return true;
		}

		return false;
	}

	public void putClientId(String id, TCPIPConnectionThread client) {
		try {
			if(this.clientIdMap != null && id != null && client != null) {
				this.clientIdMap.put(id, client);
			}
		} catch(Exception e) {
			log.warn("Something went wrong while saving a client id.", e);
		}
	}

	public void removeClientId(String id) {
		try {
			if(this.clientIdMap != null && id != null) {
				TCPIPConnectionThread client = this.clientIdMap.remove(id);
				if(client != null) {
					client.kick("Your id was used otherwise.");
					this.clients.remove(client);
				}
			}
		} catch(Exception e) {
			log.warn("Something went wrong while removing a client id.", e);
		}
	}

	public boolean hasClientId(String id) {
		try {
			if(this.clientIdMap == null) return false;
			return this.clientIdMap.containsKey(id);
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public List<String> getConnected() throws NetworkConnectionException {

		List<String> ids = new ArrayList<String>();
		if(this.clientIdMap != null) {
			try {
				for(String id : this.clientIdMap.keySet()) {
					ids.add(id);
				}
				return ids;
			} catch(Exception e) {
				throw new NetworkConnectionException(e.getMessage());
			}
		}

		return ids;
	}

	/**
	 * Accept incoming clients and generate connection threads from them.
	 */
	@Override
	public void run() {

		while(this.isConnected()) {
			try {
				Socket clientSocket = this.socket.accept();
				this.clients.add(new TCPIPConnectionThread(clientSocket, this));
			} catch (SocketTimeoutException e) {
				//doesn't matter, just keep on accepting
			} catch (Exception e) {
				//if something bad is happening, better stop before something bad can get worse.
				log.warn("The server encountered a problem. Shutting down.", e);
				this.disconnect();
			}
		}

	}

	/**
	 * Sends a <code>Serializable</code> to a client with the given id and a <code>ResponseProxy</code>
	 * which will retrieve the returning response.
	 * @param target Client id to which the message is send.
	 * @param msg object send to the client.
	 * @return Proxy for handling the returning response to this request.
	 */
	@Override
	public ResponseProxy sendWithResponse(String target, Serializable msg) throws NetworkDeliveryException {

		String id = StringToolkit.generateRandomID();
		NetworkResponseDemandWrapper wrapper = new NetworkResponseDemandWrapper(msg, id);
		this.send(target, wrapper);

		return new ServerSideResponseProxy(this, id, target);
	}

	/**
	 * Send a response to a request received from a client.
	 * This method will check if the received object demands a response and if not, nothing will be send.
	 * @param respondTo <code>NetworkMessage</code> received from a client, that demands a response.
	 * @param response object sent as the response back to the client
	 * @throws NetworkDeliveryException if sending fails
	 */
	@Override
	public void sendResponse(NetworkMessage respondTo, Serializable response) throws NetworkDeliveryException {
		if(respondTo != null && respondTo.doesDemandResponse()) {
			this.send(respondTo.getSource(), new NetworkResponse(respondTo.getResponseId(), response));
		}
	}
}
