package de.valnelio.azatothbasic.network.tcp.client;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.network.api.Client;
import de.valnelio.azatothbasic.network.api.ClientSideNetworkListener;
import de.valnelio.azatothbasic.network.api.NetworkMessage;
import de.valnelio.azatothbasic.network.api.service.ClientSideResponseProxy;
import de.valnelio.azatothbasic.network.api.service.NetworkConnectionException;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.NetworkResponse;
import de.valnelio.azatothbasic.network.api.service.NetworkResponseDemandWrapper;
import de.valnelio.azatothbasic.network.api.service.ResponseProxy;
import de.valnelio.azatothbasic.network.tcp.server.IdNotificationMessage;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.SynchronizedArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPIPClient implements Client, Runnable {

	private static final Logger log = LoggerFactory.getLogger(TCPIPClient.class);
	
	private String address;
	private int port;
	private String id;

	private Socket socket;
	private ObjectOutputStream output;

	private SynchronizedArrayList<ClientSideNetworkListener> listeners;


	/**
	 * Construct a client that knows who the server is, how to send and what to send as id, when connecting to it.
	 * @param address
	 * @param port
	 * @param id
	 */
	public TCPIPClient(String address, int port, String id) {
		this.address = address;
		this.port = port;
		this.id = id;

		this.listeners = new SynchronizedArrayList<ClientSideNetworkListener>();
	}

	/**
	 * Connect this client to the server, that was provided in the constructor.
	 * @throws NetworkConnectionException
	 */
	@Override
	public void connect() throws NetworkConnectionException {

		synchronized(this) {

			if(this.socket != null) {
				throw new NetworkConnectionException("Already connected");
			}

			try {

				this.socket = new Socket(address, port);
				this.output = new ObjectOutputStream(this.socket.getOutputStream());

				//basic timing configuration
				this.socket.setSoTimeout(Config.getInt("client.tcpip.timeout", "CORE", 10000));
				this.socket.setSoLinger(true, 100);

				Thread t = new Thread(this);
				t.start();

				//send id, so the server can distinguish who it is.
				this.send(new IdNotificationMessage(this.id));


			} catch (IOException | NetworkDeliveryException e) {
				log.warn("Connection to ", this.address, ":", this.port, " failed. Exception: ", e);
				if(this.socket != null) {
					try {this.socket.close();} catch(Exception e2) {}
					this.socket = null;
				}
				throw new NetworkConnectionException(e.getMessage());
			}
		}

		for(ClientSideNetworkListener listener : this.listeners.getAll()) {
			listener.connected();
		}

	}

	/**
	 * Disconnect this client from the server he was connected to.
	 */
	@Override
	public void disconnect() {

		synchronized (this) {

			if(!this.isConnected()) return;

			try {
				this.socket.close();
			} catch (Exception e) {}
			this.socket = null;
		}

		log.debug("Connection to ", this.address, ":", this.port, " closed.");

		for(ClientSideNetworkListener listener : this.listeners.getAll()) {
			listener.disconnected();
		}

	}

	/**
	 * Send a <code>Serializable</code> to the server
	 * @param s Serializable send to server.
	 * @throws NetworkDeliveryException Thrown if not connected, not known or the sending fails otherwise.
	 */
	@Override
	public void send(Serializable s) throws NetworkDeliveryException {

		if(s == null) throw new NetworkDeliveryException("Can't send null.", s);

		if(!this.isConnected()) throw new NetworkDeliveryException("no connection.", s);

		try {
			this.output.writeObject(s);
			this.output.flush();
		} catch(IOException e) {
			throw new NetworkDeliveryException(e.getMessage(), s);
		}
	}

	/**
	 * Add a listener that receives network events.
	 * @param listener
	 */
	@Override
	public void addListener(ClientSideNetworkListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Remove a previously by {@link #addListener} added listener.
	 * @param listener
	 */
	@Override
	public void removeListener(ClientSideNetworkListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Whether or not the client is connected to a server.
	 */
	@Override
	public synchronized boolean isConnected() {

		if(this.socket != null && this.socket.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Receive objects sent from the server and pass them on if they are valid.
	 */
	@Override
	public void run() {

		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(this.socket.getInputStream());
			input.setObjectInputFilter(ObjectToolkit.SERIAL_FILTER);
		} catch (Exception e) {
			this.disconnect(); //nicely handle this exception...
		}
		if(input == null) return;

		while(this.isConnected()) {
			try {
				Object o = input.readObject();

				if(o instanceof Serializable) {
					this.receive((Serializable)o);
				}

			} catch(SocketTimeoutException e) {
				//doesn't matter, just read again
			} catch (ClassNotFoundException e) {
				log.warn("Object could not be retrieved.", e);
			} catch (IOException e) {

				try {input.close();} catch(Exception e2) {}
				input = null;
				this.disconnect();

				continue;

			}
		}
	}

	private void receive(Serializable s) {

		String responseId;
		if(s instanceof NetworkResponseDemandWrapper) {
			NetworkResponseDemandWrapper wrapper = (NetworkResponseDemandWrapper)s;
			responseId = wrapper.getResponseId();
			s = wrapper.getContent();
		} else {
			responseId = null;
		}

		NetworkMessage msg = new NetworkMessage(s, this.id, responseId);

		for(ClientSideNetworkListener listener : this.listeners.getAll()) {
			listener.receive(msg);
		}

	}


	/**
	 * Sends an object to the server and <code>ResponseProxy</code> which will retrieve the returning response.
	 * @param msg object send to server.
	 * @return Proxy for handling the returning response to this request.
	 * @throws NetworkDeliveryException
	 */
	@Override
	public ResponseProxy sendWithResponse(Serializable msg) throws NetworkDeliveryException {

		String id = StringToolkit.generateRandomID();
		NetworkResponseDemandWrapper wrapper = new NetworkResponseDemandWrapper(msg, id);
		this.send(wrapper);

		return new ClientSideResponseProxy(this, id);
	}

	/**
	 * Send a response to a request received from the server.
	 * This method will check if the received object demands a response and if not, nothing will be send.
	 * @param respondTo <code>NetworkMessage</code> received from the server, that demands a response.
	 * @param response object sent as the response back to the server
	 * @throws NetworkDeliveryException if sending fails
	 */
	@Override
	public void sendResponse(NetworkMessage respondTo, Serializable response) throws NetworkDeliveryException {
		if(respondTo != null && respondTo.doesDemandResponse()) {
			this.send(new NetworkResponse(respondTo.getResponseId(), response));
		}
	}

}
