/*
 * Runs the shared StorageTests suite against FileSystemStorage in limited cache mode with a count
 * of 1, plus container-name checks for store. Because eviction is checked before a new cache is
 * added, up to two container caches are held at once, and touching a third evicts the least
 * recently used one. The 10000-second reset interval keeps caches from reloading during a run. The
 * test directory is deleted after all tests of the class.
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
import org.junit.Test;

public class FileSystemStorageTestsCacheLimited extends StorageTests {

	private final static String DIRECTORY = "storageTests" + File.separator;

	@Override
	protected Storage buildStorage() {
		FileSystemStorageConfig config = new FileSystemStorageConfig(DIRECTORY);
		config.cacheBehavior = FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_LIMITED;
		config.cacheResetSeconds = 10000l;
		// One is the smallest count the constructor accepts in limited mode; lower values throw
		// IllegalArgumentException.
		config.cacheContainerCount = 1;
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
	public void IsAlphanumericNameValidContainerName_SUCCESS() throws StorageException {
		// Passes if no exception is thrown; storing in a new container also creates its cache and
		// may evict another.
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
		// "&" fails the regex in validateContainer, which throws before any file is written or
		// cache created.
		storage.store("1A&5B", new SimpleDocument());
	}

}
