package de.valnelio.azatothbasic.network.tcp.server;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.network.api.NetworkMessage;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.NetworkResponseDemandWrapper;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This represents the connection of a client to the server.
 * Messages received from the client are handed over to the server, sending
 * works directly.
 */
public class TCPIPConnectionThread extends Thread {

	private String id;

	private Socket socket;
	private TCPIPServer server;

	private ObjectOutputStream oos;
	private ObjectInputStream ois;

	private static Logger log = LoggerFactory.getLogger(TCPIPConnectionThread.class);

	public TCPIPConnectionThread(Socket socket, TCPIPServer server) {
		this.socket = socket;
		this.server = server;
		try {
			this.oos = new ObjectOutputStream(socket.getOutputStream());
			this.ois = new ObjectInputStream(socket.getInputStream());
			this.ois.setObjectInputFilter(ObjectToolkit.SERIAL_FILTER);
		} catch (IOException e) {
			log.warn("object streams could not be built.", e);
			this.oos = null;
			this.ois = null;
			try {
				socket.close();
			} catch (IOException ex) {
				log.warn("Socket could not be closed.", ex);
			}
			return;
		}
		this.start();
	}

	/**
	 * Kick this connection with the reason as the last message to the client.
	 * @param reason reason why client will be kicked
	 */
	public void kick(String reason) {

		// Without streams the socket was already closed when the streams could not be built.
		if(this.ois == null) return;

		if(reason != null) {
			try {
				this.send(new KickReasonMessage(reason));
			} catch (NetworkDeliveryException e) {
				log.info("Kick reason could not be sent.", e);
			}
		}

		try {
			this.ois.close();
			this.oos.close();
			this.socket.close();
		} catch (IOException e) {
			log.warn("Socket could not be closed.", e);
		}
	}

	public void send(Serializable msg) throws NetworkDeliveryException {
		try {
			this.oos.writeObject(msg);
		}catch(NullPointerException e) {
			throw new NetworkDeliveryException("connections seems to be closed.", msg);
		} catch (Exception e) {
			throw new NetworkDeliveryException(e.getMessage(), msg);
		}
	}

	public String getClientId() {
		return this.id;
	}

	@Override
	public void run() {

		while(this.socket.isConnected() && !this.socket.isClosed()) {
			try {
				Object o = this.ois.readObject();
				this.recieve(o);

			} catch (SocketTimeoutException e) {
				//doesn't matter, just read again
			} catch (Exception e) {
				log.warn("Object retrieval failed.", e);
				this.kick("Object retrieval corrupt.");
			}
		}
	}


	private void recieve(Object o) {

		if(o instanceof Serializable) {
			String responseId;

			Serializable incoming = (Serializable)o;

			//client sends his id, so the server knows to which client this socket belongs
			if(incoming instanceof IdNotificationMessage) {
				this.id = ((IdNotificationMessage)incoming).getId();
				if(this.server.hasClientId(this.id)) {
					this.server.removeClientId(this.id);
				}
				this.server.putClientId(this.id, this);
			}
			//should be a normal message if there is an id set (otherwise it's basically anonymous, ignore it then)
			else if(this.id != null) {

				//check if response id is set and retrieve it
				if(incoming instanceof NetworkResponseDemandWrapper) {
					NetworkResponseDemandWrapper wrapper = (NetworkResponseDemandWrapper)incoming;
					incoming = wrapper.getContent();
					responseId = wrapper.getResponseId();
				} else {
					responseId = null;
				}
				this.server.receive(new NetworkMessage(incoming, this.id, responseId));

			}
			else {
				log.info("retrieved message, but have no id, so i can't pass it on.", o);
			}

		}
	}


}
