/*
 * Runs the shared request tests against an encrypted server and client pair on a local port, with
 * a server key renewal period of a few seconds. Two extra tests check that an idle setup uses
 * little CPU and that a POST still succeeds after the server has renewed its keys several times.
 */
package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.RequestTests;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.stream.LongStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class EncryptedHttpRequestTests extends RequestTests {

    private static final int PORT = 13822;
    /**
     * Short period so that key renewal happens during a test run.
     */
    private static final int KEY_RENEWAL_IN_SECONDS = 5;
    private EncryptedHttpRequestServer server;

    @Override
    public DocumentRequestResponseService startup() {
        EncryptedHttpRequestServerConfig serverConfig = new EncryptedHttpRequestServerConfig(PORT, mock);
        // The server bounds this below by 2048, so the keys are 2048 bits long.
        serverConfig.keyLength = 768;
        serverConfig.keyRenewalInSeconds = KEY_RENEWAL_IN_SECONDS;
        server = new EncryptedHttpRequestServer(serverConfig);
        server.start();
        EncryptedHttpRequestClientConfig clientConfig = new EncryptedHttpRequestClientConfig(PORT);
        clientConfig.poolTimeoutMS = 1000L;
        clientConfig.clientPoolSize = 2;
        return new EncryptedHttpRequestClient(clientConfig);
    }

    @After
    public void cleanup() {
        // Stops the HTTP server and interrupts the key renewal thread so the port is free for the
        // next test.
        server.stop();
    }

    @Test
    public void idleClientUsesNoCpu_SUCCESS() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Sums the CPU nanoseconds of all live threads, taken before and after one second of
        // sleep.
        long before = LongStream.of(threads.getAllThreadIds()).map(threads::getThreadCpuTime).sum();
        TimeToolkit.sleep(1000L);
        long after = LongStream.of(threads.getAllThreadIds()).map(threads::getThreadCpuTime).sum();
        // nanoseconds of CPU spent by all threads within one second of waiting
        Assert.assertTrue(after - before < 250_000_000L);
    }

    @Test
    public void postRequestAfterKeyExpiry_SUCCESS() throws RequestProcessingException {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(RequestAction.POST, doc, "test");
        Document response = client.process(request);
        // Sleeps 25 seconds, about five renewal periods. The server keeps only its two newest key
        // pairs, so the key cached from the first response is gone by the second call.
        TimeToolkit.sleep(KEY_RENEWAL_IN_SECONDS * 5000L);
        response = client.process(request);
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }
}
