package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ByteToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.RSAToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestServer;
import de.valnelio.yogsothothcommunication.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server that sends and expects encrypted data. This way, sent message data will be harder to
 * sniff and eavesdrop on.
 *
 * The server uses {@link RequestDocument}s and RSA encryption to transport the actual messages.
 * Key length can be chosen via the {@link
 * de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestServerConfig}.
 * Clients are expected to generate public/private key-pairs and will send their public keys to the
 * server with the payload while the server will send his public key with every result from the
 * handling layer.
 *
 * A new server key pair will be generated with every start and renewed after a given time; the
 * previous key stays valid until the next renewal. If the client encounters such expiry, it will
 * retrieve the new server public key before retrying its request once more.
 *
 * This server still allows any third party to make customized requests to it.
 * It does NOT authenticate either communication partners.
 */
public class EncryptedHttpRequestServer extends DocumentRequestResponseService {

    /** The key under which the server sends its current public key to the client. */
    public static final String KEY_PUBLIC_SERVER_KEY = "public_key";
    /** The error message for when the server doesn't recognise the sent public key. */
    public static final String EXPIRY_MESSAGE = "Key unknown. Perhaps it expired?";

    private DocumentRequestResponseService handler;
    private HttpRequestServer server;
    private int keyRenewalInSeconds;
    private int keyLength;
    private List<Pair<byte[], byte[]>> keys;
    private volatile Thread keyThread;

    public EncryptedHttpRequestServer(EncryptedHttpRequestServerConfig config) {
        this.handler = config.service;
        this.keyLength = MathToolkit.restrict(config.keyLength, 2048, 4096);
        this.server = new HttpRequestServer(config.port, this);
        this.keyRenewalInSeconds = config.keyRenewalInSeconds;
        this.keys = new ArrayList<>(3);
        renewKey();
    }

    private void keyLoop() {
        while (Thread.currentThread() == keyThread) {
            TimeToolkit.sleep(keyRenewalInSeconds * 1000L);
            if (Thread.currentThread() == keyThread) {
                renewKey();
            }
        }
    }

    private synchronized void renewKey() {
        keys.add(0, RSAToolkit.generateRSAByteEncodedKeyPair(keyLength));
        while (keys.size() > 2) {
            keys.remove(2);
        }
    }

    public void start() {
        this.server.start();
        Thread t = new Thread(this::keyLoop);
        t.setDaemon(true);
        keyThread = t;
        t.start();
    }

    public void stop() {
        this.server.stop();
        Thread t = keyThread;
        keyThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private synchronized byte[] getPrivateKey(byte[] publicKey) {
        for (Pair<byte[], byte[]> pair : keys) {
            if (Arrays.equals(publicKey, pair.getFirst())) {
                return pair.getSecond();
            }
        }
        return null;
    }

    private synchronized byte[] getCurrentPublicKey() {
        return keys.get(0).getFirst();
    }

    private Document processPost(Request request) throws RequestProcessingException {
        try {
            Document payload = request.getPayload();
            String publicKeyString =
                    payload.tryGetString((String) null, RSAToolkit.KEY_PUBLIC_KEY);
            byte[] publicKey = ByteToolkit.tryDecode((byte[]) null, publicKeyString);
            byte[] serverPrivateKey = getPrivateKey(publicKey);
            if (serverPrivateKey == null) {
                throw new RequestProcessingException(EXPIRY_MESSAGE, request, null);
            }
            Document actualPayload = RSAToolkit.decodeDocument(payload, serverPrivateKey);
            RequestDocument requestDocument = new RequestDocument(actualPayload);
            Request originalRequest = requestDocument.getRequest();
            Response result = handler.processRequest(originalRequest);
            byte[] clientPublicKey = requestDocument.getClientPublicKey();
            MutableDocument encryptedResult =
                    RSAToolkit.encodeDocument(result.getContentDocument(), clientPublicKey);
            String currentPublicKey = ByteToolkit.encode(getCurrentPublicKey());
            encryptedResult.put(KEY_PUBLIC_SERVER_KEY, currentPublicKey);
            return encryptedResult;
        } catch (RequestProcessingException e) {
            throw e;
        } catch (NullPointerException e) {
            throw new RequestProcessingException(
                    "Document in payload wasn't encrypted correctly. Could not decrypt.",
                    request,
                    e);
        } catch (Exception e) {
            throw new RequestProcessingException(
                    "Unexpected exception during request handling.", request, e);
        }
    }

    @Override
    public Document process(Request request) throws RequestProcessingException {
        switch (request.getAction()) {
            case GET:
                SimpleDocument publicKeyDocument = new SimpleDocument();
                String currentPublicKey = ByteToolkit.encode(getCurrentPublicKey());
                publicKeyDocument.put(KEY_PUBLIC_SERVER_KEY, currentPublicKey);
                return publicKeyDocument;
            case POST:
                return processPost(request);
            default:
                throw new RequestProcessingException(
                        "Action " + request.getAction() + " not supported. Use GET or POST.",
                        request,
                        null);
        }
    }
}
