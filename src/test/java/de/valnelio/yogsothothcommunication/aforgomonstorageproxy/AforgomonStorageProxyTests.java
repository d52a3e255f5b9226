/*
 * Runs the shared StorageTests on a client wired straight to an in-process proxy server over
 * RAMStorage, with no network in between. It adds two checks of edge behaviour.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.StorageTests;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;

import org.junit.Assert;
import org.junit.Test;

public class AforgomonStorageProxyTests extends StorageTests {

    @Override
    protected void index(int newDocumentCount) {
        TimeToolkit.sleep(100L);
    }

    @Override
    protected Storage buildStorage() {
        // Each buildStorage call starts from a fresh, empty RAMStorage.
        Storage innerStorage = new RAMStorage();
        DocumentRequestResponseService service = new AforgomonStorageProxyServer(innerStorage);
        AforgomonStorageClient client = new AforgomonStorageClient(service);

        return client;
    }

    @Test
    public void getMissingIDGivesNull() throws StorageException {
        // An unknown ID yields an empty result list, which the single-ID get turns into null.
        Assert.assertNull(storage.get(CONTAINER, "missing"));
    }

    @Test
    public void takeZeroGivesNone() throws StorageException {
        // take 0 is still sent, since only a negative take is left out, and must return no
        // documents.
        Assert.assertEquals(0, storage.getDocuments(CONTAINER, 0, 0).size());
    }
}
