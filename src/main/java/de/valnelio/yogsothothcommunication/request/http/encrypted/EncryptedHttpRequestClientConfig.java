package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;

/**
 * A class for configuring a {@link
 * de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestClient}
 */
public class EncryptedHttpRequestClientConfig extends HttpRequestClientConfig {

    /** Creates a new {@link EncryptedHttpRequestClientConfig} for accessing the server on the given port. */
    public EncryptedHttpRequestClientConfig(int port) {
        super(port);
    }

    /** The time it should take for the client to change his keys in seconds. */
    public int keyRenewalInSeconds = 1800;
    /** The length for the keys that will be used in this communication. */
    public int keyLength = 2048;
}
