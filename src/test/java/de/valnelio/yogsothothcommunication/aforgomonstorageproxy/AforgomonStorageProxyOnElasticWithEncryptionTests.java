/*
 * Runs the same shared StorageTests as the plain HTTP variant. Here client and server use the
 * encrypted HTTP request classes on their own port, and the server is configured with
 * keyRenewalInSeconds set to 120. Waits are longer than in the plain variant, and every test is
 * followed by an extra pause. After the class, clearAll drops the test container directly in
 * ElasticStorage and stops the shared server.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.StorageTests;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.elastic.ElasticStorage;
import de.valnelio.yogsothothcommunication.elastic.ElasticStorageConfig;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestServer;
import de.valnelio.yogsothothcommunication.request.http.encrypted.EncryptedHttpRequestServerConfig;

import org.junit.After;
import org.junit.AfterClass;

public class AforgomonStorageProxyOnElasticWithEncryptionTests extends StorageTests {

    private static final int TEST_PORT = 12667, KEY_RENEWAL_IN_SECONDS = 120;

    private static EncryptedHttpRequestServer server = null;

    @Override
    protected void index(int newDocumentCount) {
        if (newDocumentCount < 0) {
            /* document count unknown; wait a fixed, longer time */
            TimeToolkit.sleep(100_000L);
        } else {
            // Waits 50 seconds plus 5 ms per new document, so 100 documents give 50,000 + 500 =
            // 50,500 ms; an unknown count waits 100 seconds.
            TimeToolkit.sleep(50_000 + (newDocumentCount * 5));
        }
    }

    @After
    public void sleepAfterEachTest() {
        // A fixed 3-second pause after every test, on top of the index waits.
        TimeToolkit.sleep(3_000L);
    }

    @AfterClass
    public static void clearAll() throws StorageException {
        ElasticStorageConfig elasticConfig = new ElasticStorageConfig();
        Storage storage = new ElasticStorage(elasticConfig);
        // Cleans up directly through a new ElasticStorage, not through the proxy, and then stops
        // the server.
        storage.deleteContainer("test");
        server.stop();
    }

    @Override
    protected Storage buildStorage() {

        // Only the first call builds the server; its config combines the port, the proxy service
        // and the key renewal period.
        if (server == null) {
            ElasticStorageConfig elasticConfig = new ElasticStorageConfig();
            Storage innerStorage = new ElasticStorage(elasticConfig);

            DocumentRequestResponseService service = new AforgomonStorageProxyServer(innerStorage);
            EncryptedHttpRequestServerConfig serverConfig = new EncryptedHttpRequestServerConfig(TEST_PORT, service);
            serverConfig.keyRenewalInSeconds = KEY_RENEWAL_IN_SECONDS;
            server = new EncryptedHttpRequestServer(serverConfig);
            server.start();
        }

        // Every call builds a new encrypted client with a pool of 2 and a 1-second pool timeout.
        EncryptedHttpRequestClientConfig clientConfig = new EncryptedHttpRequestClientConfig(TEST_PORT);
        clientConfig.poolTimeoutMS = 1_000L;
        clientConfig.clientPoolSize = 2;
        EncryptedHttpRequestClient client = new EncryptedHttpRequestClient(clientConfig);

        AforgomonStorageClient dbWrapper = new AforgomonStorageClient(client);
        return dbWrapper;
    }

}
