/*
 * Sends requests through an HttpRequestClient as RSA-encrypted documents and decrypts the replies.
 * Each call wraps the request in a RequestDocument that carries the client's public key. It
 * fetches the server's public key the first time it is needed, encrypts the document with that key
 * and POSTs it to the endpoint base; the reply is then decrypted with the client's private key.
 * The server key is shared state: it is read under the instance lock, fetched under the
 * semaphore's write lock, and replaced whenever a reply carries a new key. A failure whose cause
 * carries the server's expiry message forces a key refetch and one retry.
 */
package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ByteToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.RSAToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;

import java.util.ArrayList;

/**
 * A client which will send and receive encrypted data to a server running a {@link
 * de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestServer}.
 *
 * See the documentation of that class for more explanations.
 */
public class EncryptedHttpRequestClient extends DocumentRequestResponseService {

    public static final String KEY_CLIENT_PUBLIC_KEY = "clientPublic";

    private static final Logger log = LoggerFactory.getLogger(EncryptedHttpRequestClient.class);
    private HttpRequestClient client;
    private byte[] serverPublicKey;
    private Pair<byte[], byte[]> clientPublicAndPrivateKey;
    /**
     * Serializes key fetches so that concurrent callers do not each send a key request.
     */
    private Semaphore publicKeySemaphore;
    /**
     * Only the first failed key fetch is logged as an error; later failures go to debug. The flag
     * is never reset.
     */
    private boolean errorSent;

    /** Creates a new {@link EncryptedHttpRequestClient} using the given configuration. */
    public EncryptedHttpRequestClient(EncryptedHttpRequestClientConfig config) {
        this.client = new HttpRequestClient(config);
        this.publicKeySemaphore = new Semaphore();
        this.errorSent = false;
        // Bounds the configured length by 2048 and 4096, so 1024 becomes 2048 and 8192 becomes
        // 4096.
        int keyLength = MathToolkit.restrict(config.keyLength, 2048, 4096);
        // Generated once per client. The first element is the public key sent to the server, and
        // the second is the private key used to decrypt replies.
        this.clientPublicAndPrivateKey = RSAToolkit.generateRSAByteEncodedKeyPair(keyLength);
    }

    /**
     * Fetches the server key unless one is known and force is false. Failures are only logged, so
     * the key keeps its old value (null before any success) and callers must check it afterwards.
     */
    private void validateServerKey(boolean force) {
        if (!force && getServerPublicKey() != null) {
            return;
        }
        try {
            publicKeySemaphore.lockWrite();
            // Checked again after locking, because another thread may have fetched the key while
            // this one waited.
            if (!force && getServerPublicKey() != null) {
                return;
            }
            // A request with an empty endpoint list; the reply is expected to hold the key under
            // the server's public-key entry.
            Request publicKeyRequest = new Request(new ArrayList<>());
            Document result = client.process(publicKeyRequest);
            String encodedKey = result.getString(EncryptedHttpRequestServer.KEY_PUBLIC_SERVER_KEY);
            byte[] decodedKey = ByteToolkit.decode(encodedKey);
            setServerPublicKey(decodedKey);
        } catch (Exception e) {
            if (errorSent) {
                log.debug("Server public key retrieval failed again. Client still not working!", e);
            } else {
                errorSent = true;
                log.error(
                        "Server public key could not be retrieved. This means that this client won't work!",
                        e);
            }
        } finally {
            publicKeySemaphore.unlockWrite();
        }
    }

    private synchronized void setServerPublicKey(byte[] serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }

    private synchronized byte[] getServerPublicKey() {
        return this.serverPublicKey;
    }

    private synchronized Pair<byte[], byte[]> getClientPublicAndPrivateKey() {
        return this.clientPublicAndPrivateKey;
    }

    /**
     * Encrypts, sends and decrypts one request. isARetry limits the expiry recovery to a single
     * extra attempt.
     */
    private Document process(Request request, boolean isARetry) throws RequestProcessingException {
        try {
            Pair<byte[], byte[]> clientKeys = getClientPublicAndPrivateKey();
            RequestDocument requestDoc = new RequestDocument(request);
            // The client key travels inside the encrypted payload, which lets the server encrypt
            // its reply for this client.
            requestDoc.putClientPublicKey(clientKeys.getFirst());
            log.debug("Encrypting document {}.", requestDoc);
            validateServerKey(false);
            byte[] serverPublicKey = getServerPublicKey();
            // Null here means the fetch failed. The exception has no cause, so isExpiryMessage
            // returns false and no retry happens.
            if (serverPublicKey == null) {
                log.info("Server public key is null. This usually means that the server doesn't communicate it.");
                throw new RequestProcessingException(
                        "Server key unknown. Check server status!", request, null);
            }
            MutableDocument encryptedRequestDoc =
                    RSAToolkit.encodeDocument(requestDoc, serverPublicKey);
            log.debug("Processing encrypted request {}.", request);
            Request encryptedRequest =
                    new Request(RequestAction.POST, client.getEndpointBase(), encryptedRequestDoc);
            Document encryptedResult = client.process(encryptedRequest);

            // Picking up a newer server key from the reply is best effort; any failure is logged
            // and decryption still proceeds.
            try {
                String newServerPublicKeyEncoded =
                        encryptedResult.tryGetString(
                                (String) null, EncryptedHttpRequestServer.KEY_PUBLIC_SERVER_KEY);
                // An empty or undecodable value leaves the current key untouched.
                if (StringToolkit.hasContent(newServerPublicKeyEncoded)) {
                    byte[] newServerPublicKey =
                            ByteToolkit.tryDecode((byte[]) null, newServerPublicKeyEncoded);
                    if (newServerPublicKey != null) {
                        setServerPublicKey(newServerPublicKey);
                    }
                }
            } catch (Exception e) {
                log.warn(
                        "There was an unexpected exception while trying to set a new server public key. Tried to get the key from {}. Going on anyway.",
                        encryptedResult,
                        e);
            }

            log.debug("Received result from request {}. Decrypting.", request);
            Document result = RSAToolkit.decodeDocument(encryptedResult, clientKeys.getSecond());
            log.debug("Successfully decrypted request: {}.", result);
            return result;
        } catch (RequestProcessingException e) {
            /* If the key has expired, this client might not be aware of that yet.
             * This does not mean that the client is messed up for good!
             * The client tries to renew the key so that the server can accept
             * the request.
             * Therefore, a retry of the request is attempted.
             */
            if (!isARetry && isExpiryMessage(e)) {
                // Forces a fresh key fetch and retries once with isARetry set, so a second expiry
                // failure is rethrown to the caller.
                validateServerKey(true);
                return process(request, true);
            } else throw e;
        } catch (Exception e) {
            // Any other exception is wrapped with its message prefixed and kept as the cause.
            log.debug("Encrypted request processing failed for {}.", request, e);
            throw new RequestProcessingException(
                    "Encryption and processing failed: " + e.getMessage(), request, e);
        }
    }

    /**
     * Looks only at the direct cause's message; a null cause or a different message counts as no
     * expiry.
     */
    private boolean isExpiryMessage(RequestProcessingException e) {
        Throwable t = e.getCause();
        if (t != null && EncryptedHttpRequestServer.EXPIRY_MESSAGE.equals(t.getMessage())) {
            return true;
        }
        return false;
    }

    @Override
    public Document process(Request request) throws RequestProcessingException {
        // Every external call starts as a first attempt, so expiry recovery is available once.
        return process(request, false);
    }
}
