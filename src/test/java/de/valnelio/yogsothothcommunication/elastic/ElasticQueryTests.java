package de.valnelio.yogsothothcommunication.elastic;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.StorageTests;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import org.junit.After;
import org.junit.AfterClass;

/**
 * Runs all Query tests
 */
public class ElasticQueryTests extends StorageTests {



    @Override
    protected Storage buildStorage() {
        // clearAll builds the same default configuration, so both reach the same storage and the
        // "test" container.
        ElasticStorageConfig elasticConfig = new ElasticStorageConfig(); // Default configuration
        Storage storage = new ElasticStorage(elasticConfig);
        return storage;
    }



    /**
     * Waits a fixed time after each test so elastic can build its indexes.
     */
    @After
    public void sleepAfterEachTest() {

        // Fixed pause so indexing from one test finishes before the next test queries.
        TimeToolkit.sleep(3000);
    }

    /**
     * Delete data at the end
     */
    @AfterClass
    public static void clearAll() throws StorageException {
        // Default configuration
        ElasticStorageConfig elasticConfig = new ElasticStorageConfig();
        Storage storage = new ElasticStorage(elasticConfig);
        storage.deleteContainer("test");
    }


    /**
     * @param newDocumentCount values less than 0 indicate this is a big index
     */
    @Override
    protected void index(int newDocumentCount) {

        // A negative count marks a big index and gets a flat 100000 wait. Otherwise the wait is
        // 50000 plus 5 per document, e.g. 1000 documents → 55000.
        if(newDocumentCount < 0) {
            TimeToolkit.sleep(100000); // add minimum delay to get things to load

        } else {
            TimeToolkit.sleep(50000 + (newDocumentCount*5)); // add minimum delay to get things to load
        }
    }
}
