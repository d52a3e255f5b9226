package de.valnelio.azatothbasic.network.services;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.network.service.tools.WhatIsMyIPAnswer;
import de.valnelio.azatothbasic.network.service.tools.WhatIsMyIPRequest;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

public class TCPIPService {

    private static final int DEFAULT_PORT = 10000;
    private static final String DEFAULT_ADDRESS = "127.0.0.1";
    
    /**
     * Runs first during class initialization; port and address have no initializers, so the
     * defaults this constructor sets are not overwritten afterwards.
     */
    private static TCPIPService instance = new TCPIPService();
    private static Logger log = LoggerFactory.getLogger(TCPIPService.class);
    
    private static int port;
    private static String address;
    
    private TCPIPService() {
        port = DEFAULT_PORT;
        address = DEFAULT_ADDRESS;
    }
    
    private Serializable send(Serializable request, String address, int port) {
        Serializable answer = null;
        Socket socket = null;
        
        log.debug("Attempting to send a request to {}:{}:\n{}", address, port, request);

        try {
            socket = new Socket(address, port);
            socket.setReuseAddress(true);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            
            // The input stream is created only after the request is written, because the
            // ObjectInputStream constructor blocks until the peer's stream header arrives; the
            // handler reads before it opens its output, so the opposite order here would leave
            // both sides waiting.
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            in.setObjectInputFilter(ObjectToolkit.SERIAL_FILTER);
            answer = (Serializable) in.readObject();
            
            log.debug("Answer from {}:{}:\n{}", address, port, answer);
            
            out.close();
            in.close();
            socket.close();
        } catch (Exception e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e1) {
                    // Do nothing
                }
            }
            log.warn("Tried to send request to {}:{}. Failed. Request:\n{}\nException:\n{}", address, port, request, e);
        }
        return answer;
    }
    
    public synchronized static Serializable sendRequest(Serializable request) {
        return instance.send(request, address, port);
    }
    
    public synchronized static Serializable sendRequest(Serializable request, String address, int port) {
        return instance.send(request, address, port);
    }
    
    public synchronized static void setPort(int newPort) {
        port = newPort;
    }
    
    public synchronized static int getPort() {
        return port;
    }
    
    public synchronized static void setAddress(String newAddress) {
        address = newAddress;
    }
    
    public synchronized static String getAddress() {
        return address;
    }

    /**
     * Asks the peer which address it sees this host connecting from; returns null when the request
     * failed or the reply is of another type.
     */
    public static InetAddress getOwnAddress(String address, int port) {
        Object answer = sendRequest(new WhatIsMyIPRequest(), address, port);
        if (answer != null && answer instanceof WhatIsMyIPAnswer) {
            return ((WhatIsMyIPAnswer)answer).getAddress();
        } else {
            return null;
        }
    }
    
    public static InetAddress getOwnAddress() {
        return getOwnAddress(getAddress(), getPort());
    }
    
}
