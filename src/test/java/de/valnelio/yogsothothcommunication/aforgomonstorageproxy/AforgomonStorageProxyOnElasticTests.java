/*
 * Runs the shared StorageTests through the proxy over HTTP, with ElasticStorage behind the server.
 * The first buildStorage call starts one server on a fixed port and keeps it in a static field for
 * reuse, while every call builds a fresh client with a small pool. After the class, clearAll
 * removes the test container and stops the server.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.StorageTests;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.elastic.ElasticStorage;
import de.valnelio.yogsothothcommunication.elastic.ElasticStorageConfig;
import de.valnelio.yogsothothcommunication.request.RequestResponseService;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestServer;

import org.junit.AfterClass;

public class AforgomonStorageProxyOnElasticTests extends StorageTests {

    private static final int TEST_PORT = 12665;

    private static HttpRequestServer server = null;

    @Override
    protected void index(int newDocumentCount) {
        if (newDocumentCount < 0) {
            /* document count unknown; wait a fixed, longer time */
            TimeToolkit.sleep(30_000L);
        } else {
            // Waits 20 seconds plus 5 ms per new document, so 200 documents give 20,000 + 1,000 =
            // 21,000 ms; an unknown count waits 30 seconds.
            TimeToolkit.sleep(20_000 + (newDocumentCount * 5));
        }
    }

    @AfterClass
    public static void clearAll() throws StorageException {
        ElasticStorageConfig elasticConfig = new ElasticStorageConfig();
        Storage storage = new ElasticStorage(elasticConfig);
        // Cleans up directly through a new ElasticStorage rather than through the proxy, and only
        // then stops the shared server.
        storage.deleteContainer("test");
        server.stop();
    }

    @Override
    protected Storage buildStorage() {

        // Only the first call creates and starts the server; later calls reuse it.
        if (server == null) {
            ElasticStorageConfig elasticConfig = new ElasticStorageConfig();
            Storage innerStorage = new ElasticStorage(elasticConfig);

            RequestResponseService service = new AforgomonStorageProxyServer(innerStorage);
            server = new HttpRequestServer(TEST_PORT, service);
            server.start();
        }

        HttpRequestClientConfig clientConfig = new HttpRequestClientConfig(TEST_PORT);
        clientConfig.poolTimeoutMS = 1_000L;
        clientConfig.clientPoolSize = 2;
        HttpRequestClient client = new HttpRequestClient(clientConfig);

        // The client gets no endpoint, so calls go out with an empty route.
        AforgomonStorageClient dbWrapper = new AforgomonStorageClient(client);

        return dbWrapper;
    }
}
