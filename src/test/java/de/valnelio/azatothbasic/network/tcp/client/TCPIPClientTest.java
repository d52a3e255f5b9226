/*
 * Runs a TCPIPServer and TCPIPClient on a free local port and checks three things: one-way sends
 * and request-response calls in both directions over a single connection, an unanswered request
 * ending when the server stops, and a connection closing when either side receives an object of a
 * class outside the java.** and de.valnelio.** patterns. Listener callbacks run on network
 * threads, so anything they record must be safe to read from the test thread. Every test
 * disconnects both sides in a finally block, so a failed assertion does not leave sockets open.
 */
package de.valnelio.azatothbasic.network.tcp.client;

import de.valnelio.azatothbasic.network.api.ClientSideNetworkListener;
import de.valnelio.azatothbasic.network.api.NetworkMessage;
import de.valnelio.azatothbasic.network.api.ServerSideNetworkListener;
import de.valnelio.azatothbasic.network.api.service.NetworkDeliveryException;
import de.valnelio.azatothbasic.network.api.service.ResponseProxy;
import de.valnelio.azatothbasic.network.tcp.server.TCPIPServer;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.x500.X500Principal;

import org.junit.Assert;
import org.junit.Test;

/**
 * A client and the server exchange several messages over one connection, both ways, with
 * responses.
 */
public class TCPIPClientTest {

    @Test(timeout = 60000)
    public void severalMessagesAndResponsesOverOneConnection() throws Exception {
        int port = freePort();
        TCPIPServer server = new TCPIPServer(port);
        // Filled by the server listener on its own thread and read by the test thread, so the list
        // must be thread-safe.
        List<Serializable> received = new CopyOnWriteArrayList<>();
        server.addListener(new ServerSideNetworkListener() {
            @Override
            public void receive(NetworkMessage message) {
                received.add(message.getContent());
                try {
                    // The server listener answers every message, including the plain sends, with
                    // "echo " plus its content. The checked delivery exception is wrapped because
                    // receive cannot throw it.
                    server.sendResponse(message, "echo " + message.getContent());
                } catch (NetworkDeliveryException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void connected(String clientId) {
            }

            @Override
            public void disconnected(String clientId) {
            }

            @Override
            public void started() {
            }

            @Override
            public void stopped() {
            }
        });
        server.connect();

        TCPIPClient client = new TCPIPClient("localhost", port, "client one");
        client.addListener(new ClientSideNetworkListener() {
            @Override
            public void receive(NetworkMessage message) {
                try {
                    client.sendResponse(message, "pong");
                } catch (NetworkDeliveryException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void connected() {
            }

            @Override
            public void disconnected() {
            }
        });
        try {
            client.connect();
            client.send("first");
            client.send("second");
            // "first" and "second" are sent without waiting for a reply. The list check below
            // therefore relies on the single connection delivering messages in order: by the time
            // the echo of "third" is back, the first two have been received.
            Assert.assertEquals("echo third", client.sendWithResponse("third").getResponse());
            Assert.assertEquals(List.of("first", "second", "third"), received);
            // The server lists clients by the ID given to the TCPIPClient constructor.
            Assert.assertEquals(List.of("client one"), server.getConnected());
            // A server-initiated request goes to one client by ID, and the client listener answers
            // "pong".
            Assert.assertEquals("pong", server.sendWithResponse("client one", "ping").getResponse());
        } finally {
            client.disconnect();
            server.disconnect();
        }
    }

    @Test(timeout = 20000)
    public void waitingForAResponseEndsWhenTheServerStops() throws Exception {
        // A server with no listener never answers, so the proxy below can only end through the
        // shutdown.
        int port = freePort();
        TCPIPServer server = new TCPIPServer(port);
        server.connect();
        TCPIPClient client = new TCPIPClient("localhost", port, "client two");
        try {
            client.connect();
            ResponseProxy proxy = client.sendWithResponse("unanswered");
            // the server kicks only the connections it has accepted when it stops
            while (!server.hasClientId("client two")) {
                Thread.sleep(10);
            }
            server.disconnect();
            // Once the server stops, the pending getResponse returns null instead of waiting, and
            // the client sees itself as disconnected.
            Assert.assertNull(proxy.getResponse());
            Assert.assertFalse(client.isConnected());
        } finally {
            client.disconnect();
            server.disconnect();
        }
    }

    @Test(timeout = 60000)
    public void anObjectOfAClassFromElsewhereEndsTheConnectionEitherWay() throws Exception {
        int port = freePort();
        TCPIPServer server = new TCPIPServer(port);
        server.connect();
        TCPIPClient sender = new TCPIPClient("localhost", port, "sender");
        TCPIPClient receiver = new TCPIPClient("localhost", port, "receiver");
        try {
            sender.connect();
            receiver.connect();
            // Both clients must be registered before the sends, or the server could not address
            // "receiver" and its shutdown might not reach them.
            while (!server.hasClientId("sender") || !server.hasClientId("receiver")) {
                Thread.sleep(10);
            }
            // the reading side may end the connection before the writing side is done
            try {
                // The server should refuse this X500Principal, a javax class outside both filter
                // patterns, while reading it and close the sender's connection.
                sender.send(new X500Principal("CN=sent"));
            } catch (NetworkDeliveryException cutOffWhileWriting) {
            }
            try {
                // The same class travels the other way here, so it is the receiving client that
                // should refuse it and drop its connection.
                server.send("receiver", new X500Principal("CN=received"));
            } catch (NetworkDeliveryException cutOffWhileWriting) {
            }
            // Polls every 50 ms, up to 100 times (about 5 seconds), until both connections are
            // down.
            for (int waited = 0; waited < 100 && (sender.isConnected() || receiver.isConnected()); waited++) {
                Thread.sleep(50);
            }
            Assert.assertFalse(sender.isConnected());
            Assert.assertFalse(receiver.isConnected());
        } finally {
            sender.disconnect();
            receiver.disconnect();
            server.disconnect();
        }
    }

    /**
     * Binds port 0 to learn a free port, then closes the socket so the server can bind it. Another
     * process could take the port in between.
     */
    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }
}
