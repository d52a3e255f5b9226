/*
 * Thread that serves one accepted connection: it reads one serialized object through the shared
 * input filter, answers WhatIsMyIPRequest itself and hands everything else to the Service, then
 * writes the answer and closes the socket. Any exception closes the socket and is logged together
 * with the request and answer reached so far.
 */
package de.valnelio.azatothbasic.network.services;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.network.service.tools.WhatIsMyIPAnswer;
import de.valnelio.azatothbasic.network.service.tools.WhatIsMyIPRequest;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

public class TCPIPServiceRequestHandler extends Thread {
    
    private static Logger log = LoggerFactory.getLogger(TCPIPServiceRequestHandler.class);
    
    private Socket socket;
    private Service service;
    
    public TCPIPServiceRequestHandler(Socket socket, Service service) {
        this.socket = socket;
        this.service = service;
    }
    
    @Override
    public void run() {
        log.info("handling incoming request from {}:{}.", socket.getInetAddress(), socket.getPort());
        // Placeholders that show up in the failure log when reading or answering did not get that
        // far.
        Serializable incoming = "not readable";
        Serializable answer = "not generated yet";
        
        try {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            in.setObjectInputFilter(ObjectToolkit.SERIAL_FILTER);
            incoming = (Serializable) in.readObject();
            log.debug("incoming request is:\n{}", incoming);
            
            // WhatIsMyIP requests are answered here instead of by the service
            if (incoming != null && incoming instanceof WhatIsMyIPRequest) {
                answer = new WhatIsMyIPAnswer(socket.getInetAddress());
            } else {
                // A null incoming object is passed to the service as well; whatever it returns,
                // null included, is written back.
                answer = service.proceed(incoming);
            }
            
            // The output stream is opened only after reading, matching TCPIPService.send, which
            // writes its request before it opens its own input stream.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            log.debug("answering:\n{}", answer);
            out.writeObject(answer);
            
            in.close();
            out.close();
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception e1) {
                // Do nothing
            }
            log.warn("Failed to answer to network.\n\tincoming: {}\n\toutgoing: {}\n\nConnection: {}\nError: {}", incoming, answer, socket.getInetAddress(), e);
        }
    }
    
}
