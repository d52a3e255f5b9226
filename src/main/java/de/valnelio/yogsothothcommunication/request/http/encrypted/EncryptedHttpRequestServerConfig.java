package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;

/**
 * A class for configuring an {@link
 * de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestServer}
 */
public class EncryptedHttpRequestServerConfig {

    /** Creates a new {@link EncryptedHttpRequestServerConfig} for running on the given port and
     * based on the given {@link DocumentRequestResponseService}
     */
    public EncryptedHttpRequestServerConfig(int port, DocumentRequestResponseService service) {
        this.port = port;
        this.service = service;
    }

    /** The port the server will run on. */
    public int port;

    /** A service that the server will use as a handling layer. */
    public DocumentRequestResponseService service;

    /**
     * The frequency in which the server will renew its own key pairs in seconds. Default 12 hours.
     */
    public int keyRenewalInSeconds = 3600 * 12;
    /** The length for the keys that will be used in this communication. */
    public int keyLength = 2048;
}
