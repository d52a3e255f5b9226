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

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class EncryptedHttpRequestTests extends RequestTests {

    private static final int PORT = 13822;
    private static final int KEY_RENEWAL_IN_SECONDS = 5;
    private EncryptedHttpRequestServer server;

    @Override
    public DocumentRequestResponseService startup() {
        EncryptedHttpRequestServerConfig serverConfig = new EncryptedHttpRequestServerConfig(PORT, mock);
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
        server.stop();
    }

    @Test
    public void postRequestAfterKeyExpiry_SUCCESS() throws RequestProcessingException {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(RequestAction.POST, doc, "test");
        Document response = client.process(request);
        TimeToolkit.sleep(KEY_RENEWAL_IN_SECONDS * 5000L);
        response = client.process(request);
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }
}
