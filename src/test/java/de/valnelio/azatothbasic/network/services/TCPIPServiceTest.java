/*
 * Starts a TCPIPServiceServer whose handler builds the answer from the request, then sends it
 * requests on a port the system chose. The first test uses the static address and port settings of
 * TCPIPService. The second uses the overload that takes the address and port directly, and checks
 * that objects of a class outside the java.** and de.valnelio.** patterns of
 * ObjectToolkit.SERIAL_FILTER come back as null in both directions.
 */
package de.valnelio.azatothbasic.network.services;

import javax.security.auth.x500.X500Principal;

import org.junit.Assert;
import org.junit.Test;

/**
 * Requests to a service server on a free port of this machine, one connection each.
 */
public class TCPIPServiceTest {

    @Test(timeout = 60000)
    public void requestsAreAnsweredByTheServiceAndWhatIsMyIPByTheServer() throws Exception {
        // Port 0 lets the system choose a free port. The actual port is read back from the
        // server's socket.
        TCPIPServiceServer server = new TCPIPServiceServer(0, request -> "answer to " + request);
        server.start();
        try {
            TCPIPService.setAddress("localhost");
            TCPIPService.setPort(server.getSocket().getLocalPort());
            Assert.assertEquals("answer to first", TCPIPService.sendRequest("first"));
            Assert.assertEquals("answer to second", TCPIPService.sendRequest("second"));
            // The request went to localhost, so the address the server reports back is expected to
            // be a loopback address.
            Assert.assertTrue(TCPIPService.getOwnAddress().isLoopbackAddress());
        } finally {
            server.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void objectsOfClassesFromElsewhereAreNotReadEitherWay() throws Exception {
        // The handler answers a String with an X500Principal, from javax.security and so outside
        // both filter patterns, and answers anything else with "read".
        TCPIPServiceServer server = new TCPIPServiceServer(0, request -> request instanceof String ? new X500Principal("CN=" + request) : "read");
        server.start();
        try {
            int port = server.getSocket().getLocalPort();
            // The request itself is of the refused class, so no answer arrives and the result is
            // null.
            Assert.assertNull(TCPIPService.sendRequest(new X500Principal("CN=request"), "localhost", port));
            // The String request is read, but the X500Principal sent back is refused on the client
            // side, so the result is null again.
            Assert.assertNull(TCPIPService.sendRequest("answer", "localhost", port));
        } finally {
            server.shutdown();
        }
    }
}
