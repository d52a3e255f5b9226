package de.valnelio.azatothbasic.network.services;

import org.junit.Assert;
import org.junit.Test;

/**
 * Requests to a service server on a free port of this machine, one connection each.
 */
public class TCPIPServiceTest {

    @Test(timeout = 60000)
    public void requestsAreAnsweredByTheServiceAndWhatIsMyIPByTheServer() throws Exception {
        TCPIPServiceServer server = new TCPIPServiceServer(0, request -> "answer to " + request);
        server.start();
        try {
            TCPIPService.setAddress("localhost");
            TCPIPService.setPort(server.getSocket().getLocalPort());
            Assert.assertEquals("answer to first", TCPIPService.sendRequest("first"));
            Assert.assertEquals("answer to second", TCPIPService.sendRequest("second"));
            Assert.assertTrue(TCPIPService.getOwnAddress().isLoopbackAddress());
        } finally {
            server.shutdown();
        }
    }
}
