/*
 * Runs ElasticStorage against a live node. A class-level setup stores twelve numbered documents
 * once and forces a refresh. The tests then read, query, delete and overwrite in that shared
 * container, and a class-level teardown deletes it. Each document carries its index in n, which
 * the tests use to identify results.
 */
package de.valnelio.yogsothothcommunication.elastic;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.queryelements.OrderDirection;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.storage.queryelements.SingleElementQuery;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ElasticStorage against the node at the ElasticStorageConfig defaults: 12 documents, the first
 * three with a string long enough to be stored as its hash, the fourth with such a string that
 * starts with the coded prefix.
 */
public class ElasticStorageTests {

    private static final String CONTAINER = "elastic_storage_tests";
    /**
     * Four thousand characters.
     */
    private static final String LONG_STRING = "long".repeat(1000);

    private static Storage storage;

    @BeforeClass
    public static void store() throws Exception {
        ElasticStorageConfig config = new ElasticStorageConfig();
        storage = new ElasticStorage(config);
        List<Document> docs = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            MutableDocument doc = new SimpleDocument("id" + i);
            doc.put("n", i);
            if (i < 3) {
                doc.put("text", LONG_STRING);
            }
            if (i == 3) {
                doc.put("text", ElasticStorage.CODED_PREFIX + LONG_STRING);
            }
            docs.add(doc);
        }
        storage.store(CONTAINER, docs);
        // make the stored documents searchable now
        URL refresh = new URL("http://" + config.server + ":" + config.port + "/" + CONTAINER + "/_refresh");
        HttpURLConnection connection = (HttpURLConnection) refresh.openConnection();
        connection.setRequestMethod("POST");
        Assert.assertEquals(200, connection.getResponseCode());
    }

    @AfterClass
    public static void deleteContainer() throws StorageException {
        storage.deleteContainer(CONTAINER);
    }

    @Test
    public void negativeTakeReturnsAll() throws StorageException {
        // The count stays at twelve even after storeListOverwritesID, which replaces id11 instead
        // of adding a document.
        Assert.assertEquals(12, storage.getDocuments(CONTAINER, 0, -1).size());
    }

    @Test
    public void skipOnHashedQueryAppliesOnce() throws StorageException {
        // The query matches n 0, 1 and 2, since n 3 holds the prefixed string. Skipping one of the
        // ascending results leaves n 1 and 2, whereas skipping twice would leave only n 2.
        List<Document> result = storage.getDocuments(CONTAINER, 1, 5, new SingleElementQuery("text", LONG_STRING),
                new OrderQuery("n", OrderDirection.ASCENDING));
        Assert.assertEquals(2, result.size());
        Assert.assertEquals(1, result.get(0).tryGetInt(-1, "n"));
        Assert.assertEquals(2, result.get(1).tryGetInt(-1, "n"));
    }

    @Test
    public void hashedQueryFindsLongStringWithCodedPrefix() throws StorageException {
        // Only the document with n 3 holds this exact value, so exactly one hit is expected.
        List<Document> result = storage.getDocuments(CONTAINER, 0, -1, new SingleElementQuery("text", ElasticStorage.CODED_PREFIX + LONG_STRING));
        Assert.assertEquals(1, result.size());
        Assert.assertEquals(3, result.get(0).tryGetInt(-1, "n"));
    }

    @Test
    public void getByIDsRestoresLongStrings() throws StorageException {
        // Results come back in the requested order, id1 before id0, each with the full long string
        // restored.
        List<Document> result = storage.get(CONTAINER, "id1", "id0");
        Assert.assertEquals(LONG_STRING, result.get(0).tryGetString(null, "text"));
        Assert.assertEquals(LONG_STRING, result.get(1).tryGetString(null, "text"));
    }

    @Test
    public void getMissingIDReturnsNull() throws StorageException {
        // A single missing ID yields null rather than an empty list.
        Assert.assertNull(storage.get(CONTAINER, "missing"));
    }

    @Test
    public void getByIDsGivesNullForMissingID() throws StorageException {
        // With several IDs, a missing one leaves a null entry at its position instead of
        // shortening the list.
        List<Document> result = storage.get(CONTAINER, "id3", "missing");
        Assert.assertEquals(3, result.get(0).tryGetInt(-1, "n"));
        Assert.assertNull(result.get(1));
    }

    @Test
    public void deleteMissingIDDoesNothing() throws StorageException {
        // Passes as long as no exception is thrown.
        storage.delete(CONTAINER, "missing");
    }

    @Test
    public void storeListOverwritesID() throws StorageException {
        MutableDocument doc = new SimpleDocument("id11");
        doc.put("n", 11);
        doc.put("again", true);
        storage.store(CONTAINER, List.of(doc));
        // The new field is present when id11 is read back, so the list store replaced the earlier
        // document.
        Assert.assertTrue(storage.get(CONTAINER, "id11").tryGetBoolean(false, "again"));
    }
}
