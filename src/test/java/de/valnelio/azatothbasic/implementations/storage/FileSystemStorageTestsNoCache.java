/*
 * Runs the shared StorageTests suite against FileSystemStorage without any cache, so every read
 * parses the JSON files on disk. It adds checks of which container names store accepts and one
 * check that deleting a container with an empty name does nothing. Without caching, no refresh
 * thread is started. The test directory is deleted after all tests of the class.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.StorageTests;
import de.valnelio.azatothbasic.toolkit.FileToolkit;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Test;

public class FileSystemStorageTestsNoCache extends StorageTests {

	private final static String DIRECTORY = "storageTests" + File.separator;

	@Override
	protected Storage buildStorage() {
		FileSystemStorageConfig config = new FileSystemStorageConfig(DIRECTORY);
		config.cacheBehavior = FileSystemStorageConfig.CACHE_BEHAVIOR_NO_CACHE;
		return new FileSystemStorage(config);
	}

	@AfterClass
	public static void clear() throws IOException {
		FileToolkit.deleteDirectory(DIRECTORY);
	}

	@Override
	protected void index(int newDocumentCount) {
	}

	@Test
	public void deleteContainerWithEmptyNameKeepsOtherContainers_SUCCESS() throws StorageException {
		// An empty name passes the regex, but deleteContainer skips it instead of deleting the
		// storage root.
		storage.deleteContainer("");
		// The assertion expects document id5 in CONTAINER to survive, which shows the root folder
		// was left intact.
		Assert.assertNotNull(storage.get(CONTAINER, "id5"));
	}

	@Test
	public void IsAlphanumericNameValidContainerName_SUCCESS() throws StorageException {
		// Passes if no exception is thrown; the name becomes a folder under the test directory.
		storage.store("1A5B", new SimpleDocument());
	}

	@Test
	public void IsDashValidContainerName_SUCCESS() throws StorageException {
		storage.store("1A-5B", new SimpleDocument());
	}

	@Test
	public void IsSpaceValidContainerName_SUCCESS() throws StorageException {
		storage.store("1A 5B", new SimpleDocument());
	}

	@Test
	public void IsUnderscoreValidContainerName_SUCCESS() throws StorageException {
		storage.store("1A_5B", new SimpleDocument());
	}

	@Test(expected = IllegalArgumentException.class)
	public void IsSpecialCharacterInvalidContainerName_FAIL() throws StorageException {
		// "&" fails the regex in validateContainer, which throws before any file is written.
		storage.store("1A&5B", new SimpleDocument());
	}

}
