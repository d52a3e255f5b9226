/*
 * Accept loop for the request service: the constructor binds the port, and run, once the thread is
 * started, hands every accepted socket to a new TCPIPServiceRequestHandler thread. shutdown only
 * clears the running flag; the loop notices it on its next pass and then closes the server socket.
 */
package de.valnelio.azatothbasic.network.services;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.exceptions.NetworkException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPIPServiceServer extends Thread {
    
    private static final int TIMEOUT = 10000;
    private static final Logger log = LoggerFactory.getLogger(TCPIPServiceServer.class);
    
    private ServerSocket serverSocket;
    private Service service;
    private volatile boolean running;
    
    public TCPIPServiceServer(int port, Service service) throws NetworkException {
        running = true;
        this.service = service;
        
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
            // The timeout makes accept throw SocketTimeoutException periodically so the loop can
            // recheck running; with the 10000 ms of TIMEOUT, a shutdown takes effect within about
            // ten seconds.
            serverSocket.setSoTimeout(Config.getInt("network.server", "timeout", TIMEOUT));
        } catch (IOException e) {
            log.warn("Network could not start!", e);
            throw new NetworkException("Server could not be started.");
        }
    }
    
    public boolean isServerAlive() {
        // Reports false as soon as shutdown is called, even while run is still waiting in accept
        // and the socket is still open.
        if (!running || serverSocket.isClosed()) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    public void run() {
        Socket socket;
        
        log.info("Server running on port {}", serverSocket.getLocalPort());
        
        while (running) {
            try {
                socket = serverSocket.accept();
                TCPIPServiceRequestHandler handler = new TCPIPServiceRequestHandler(socket, service);
                handler.start();
            } catch (SocketTimeoutException e) {
                // DO nothing
            } catch (Exception e) {
                log.debug("Server encountered an error: {}", e);
            }
        }
        
        try {
            serverSocket.close();
        } catch (IOException e) {
            log.warn("Server shutdown failed.", e);
        }
        
        log.debug("Shutting down the service server.");
    }
    
    public void shutdown() {
        running = false;
    }
    
    public ServerSocket getSocket() {
        return serverSocket;
    }
    
}
