/*
 * Runs the shared StorageTests suite against a new RAMStorage, and index does nothing here.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageTests;

public class RAMStorageTests extends StorageTests {

    @Override
    protected Storage buildStorage() {
        return new RAMStorage();
    }

    @Override
    protected void index(int newDocumentCount) {
        // No index yet.
    }

}
