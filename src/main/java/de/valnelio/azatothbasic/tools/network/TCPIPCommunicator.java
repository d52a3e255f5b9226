/*
 * Wraps one TCP client socket to a fixed address and port, opened by start and closed by finish,
 * and hands out its raw streams for other code to read and write. As a Watchable it lets the
 * watchdog monitor the link: isRunning reports healthy until start has returned, and afterwards
 * only while an open, connected socket exists.
 */
package de.valnelio.azatothbasic.tools.network;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.watchdog.Watchable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPIPCommunicator implements Watchable {

	private String address;
	private int port, timeout;
	private Socket socket;
	/**
	 * True from construction until start returns, so the watchdog does not drop a connection that
	 * has not been attempted yet.
	 */
	private boolean initialising;

	private static final Logger log = LoggerFactory.getLogger(TCPIPCommunicator.class);

	public TCPIPCommunicator(String address, int port) {
		// A timeout of 0 sets no read timeout, so reads on the stream can block indefinitely.
		this(address, port, 0);
	}

	public TCPIPCommunicator(String address, int port, int timeout) {
		this.address = address;
		this.port = port;
		this.timeout = timeout;
		initialising = true;
	}

	/**
	 * Starts the connection to the given address and port.
	 */
	public void start() {
		// Calling start again closes the current socket first, so at most one socket is held.
		if (socket != null) {
			log.info("Connection start to {}:{} tried, although a connection is already established ({}). " +
					"It will be closed and replaced.", address, port, this);
			finish();
		}
		try {
			log.debug("Connecting to {}:{}...", address, port);
			socket = new Socket(address, port);
			log.debug("Connect succeeded!");
			//set the timeout.
			if (timeout > 0) {
				socket.setSoTimeout(timeout);
			}
		} catch (IOException e) {
			// On failure the socket stays null, so isRunning turns false once initialising is
			// cleared below.
			log.warn("Can't establish connection. ({}).", e, this);
		}

		initialising = false;
	}

	public boolean isConnected() {
		if (socket != null && socket.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * @return The input stream of the TCP socket.
	 */
	public InputStream getInputStream() {
		if (socket == null) {
			return null;
		}
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			log.info("Input stream for the socket {} ({}:{}) could not be established.", e, socket, address, port);
		}
		return null;
	}

	/**
	 * @return The output stream of the TCP socket.
	 */
	public OutputStream getOutputStream() {
		if (socket == null) {
			return null;
		}
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			log.info("Output stream for the socket {} ({}:{}) could not be established.", e, socket, address, port);
		}
		return null;
	}

	public void finish() {
		if (socket != null) {
			try {
				socket.close();
				log.debug("Socket shut down ({}).", socket);
			} catch (IOException e) {
				log.info("Socket shutdown failed ({}).", e, socket);
			}
			// Nulled even when close failed, so the communicator counts as disconnected either
			// way.
			socket = null;
		}
	}

	@Override
	public boolean isRunning() {
		if (!initialising && (socket == null || !socket.isConnected() || socket.isClosed())) {
			return false;
		}
		return true;
	}

	@Override
	public String getIdentifier() {
		return StringToolkit.implode("TCP/IP-Connection to ", address, ":", port);
	}

	@Override
	public void waitForCleanup() {
	}
}
