/*
 * Stores documents as one JSON file per document, named by ID plus ".json", in one subdirectory
 * per container under the configured directory. Depending on cacheBehavior, reads go straight to
 * disk or through one FileBasedContainerCache per container. Writes and deletes change the disk
 * first and then any existing cache. In limited mode cacheAccess keeps container names in
 * least-recently-used order so that surplus caches can be evicted. When a reset interval is set
 * and caching is on, a daemon thread keeps asking every cache to refresh itself from disk.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentFilter;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.SilentStorageBase;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSystemStorage extends SilentStorageBase implements Storage {

	public static final String EXTENSION = ".json";

	private static Logger log = LoggerFactory.getLogger(FileSystemStorage.class);

	private FileSystemStorageConfig config;
	private String directoryPath;
	private Set<String> validContainers; // provided for speed up
	/**
	 * Container name to its cache; entries are created lazily by getCachedContainer.
	 */
	private Map<String, FileBasedContainerCache> cache;
	/**
	 * Least recently used container first; kept up to date only in CACHE_BEHAVIOR_CACHE_LIMITED.
	 */
	private List<String> cacheAccess;

	public FileSystemStorage(FileSystemStorageConfig config) {
		super(log, Severity.WARN);

		File directory = config.directory;
		// A directory that doesn't exist yet is accepted; container folders are created on first
		// store through ensureDirExists.
		if (directory == null || (directory.exists() && !directory.isDirectory()))
			throw new IllegalArgumentException(directory + " is not a directory.");

		// The count is enforced only in limited mode, the only mode that evicts caches.
		if (config.cacheContainerCount < 1
				&& config.cacheBehavior == FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_LIMITED)
			throw new IllegalArgumentException("Cache count must be at least 1.");

		this.config = config;

		this.directoryPath = directory.getAbsolutePath();
		// The trailing separator lets container names be appended directly, as in directoryPath +
		// container.
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath += File.separator;
		}

		if (config.cacheContainerValidity)
			this.validContainers = new HashSet<>();
		this.cache = new HashMap<>();
		this.cacheAccess = new ArrayList<>(config.cacheContainerCount);

		if (config.cacheResetSeconds > 0l && config.cacheBehavior != FileSystemStorageConfig.CACHE_BEHAVIOR_NO_CACHE) {
			// Without a positive reset interval no refresh thread runs, so changes made to the
			// files by others never reach an existing cache.
			Thread t = new Thread(() -> cacheExpiryLoop());
			t.setDaemon(true);
			t.start();
		}
	}

	private void cacheExpiryLoop() {
		while (true) {
			// Each pass asks every cache to update; a cache's update() reads the disk only once
			// its own expiry interval has passed, so most passes do no disk work.
			TimeToolkit.sleep(100);

			// Iterates over a copy taken under the lock, so evictions or new caches during the
			// loop don't disturb the iteration.
			getContainerCaches().forEach(container -> {
				try {
					updateContainer(container);
				} catch (Exception e) {
					log.warn("Updating expired cache for container {} failed on file system database at {}.",
							container.getContainerName(), directoryPath, e);
				}
			});
		}
	}

	private synchronized List<FileBasedContainerCache> getContainerCaches() {
		return new ArrayList<>(this.cache.values());
	}

	/**
	 * Synchronized on the storage, so a refresh never runs at the same time as a store or delete.
	 */
	private synchronized void updateContainer(FileBasedContainerCache container) {
		container.update();
	}

	@Override
	public synchronized void store(String container, Document doc) throws StorageException {
		validateContainer(container);
		// Documents without an ID get a random one before the path is built, so the file name and
		// the cache key both match the stored ID.
		if (!StringToolkit.hasContent(doc.getID())) {
			doc = new SimpleDocument(StringToolkit.generateRandomID(), doc);
		}
		String path = getPathToDocumentFile(container, doc);
		// The file is written before the cache is touched; if the write throws, the cache stays
		// unchanged.
		store(FileToolkit.getFileByPath(path), JSONConverter.getJSON(doc));

		if (config.cacheBehavior != FileSystemStorageConfig.CACHE_BEHAVIOR_NO_CACHE) {
			getCachedContainer(container).add(doc);
		}
	}

	@Override
	public synchronized void store(String container, List<? extends Document> docs) throws StorageException {
		// A repeated ID is detected only when it is reached, after the earlier documents of the
		// batch are stored. Null IDs are never counted as duplicates.
		Set<String> takenIDs = new HashSet<>();
		for (Document doc : docs) {
			String id = doc.getID();
			if (id != null && takenIDs.contains(id))
				throw new IllegalArgumentException("Double ID");
			store(container, doc);
			takenIDs.add(id);
		}
	}

	@Override
	public Document get(String container, String documentId) throws StorageException {
		if (config.cacheBehavior == FileSystemStorageConfig.CACHE_BEHAVIOR_NO_CACHE) {
			return getFromDisk(container, documentId);
		}

		// take from cache
		return getCachedContainer(container).get(documentId);
	}

	private Document getFromDisk(String container, String documentId) throws StorageException {
		// getDocumentPath throws if the container or ID would resolve outside the storage
		// directory.
		File documentFile = FileToolkit.getFileByPath(getDocumentPath(container, documentId));
		if (documentFile.exists()) {
			String json = FileToolkit.readFile(documentFile);
			try {
				return JSONConverter.getDocument(json);
			} catch (Exception e) {
				throw new StorageException("File " + documentFile + " exists, but can't be parsed as JSON.", this, e);
			}
		} else {
			return null;
		}
	}

	@Override
	public List<Document> get(String container, String... ids) throws StorageException {
		// Remembers each ID's result so a repeated ID is looked up once. The output keeps the
		// input order and length, with null for missing documents: IDs a, x, a give [docA, null,
		// docA].
		Map<String, Document> results = new HashMap<>();
		List<Document> result = new ArrayList<>(ids.length);

		for (String id : ids) {
			if (results.containsKey(id))
				result.add(results.get(id));
			else {
				Document found = get(container, id);
				result.add(found);
				results.put(id, found);
			}
		}

		return result;
	}

	@Override
	public synchronized void delete(String container, String documentId) throws StorageException {
		try {
			// Path building is inside the try, so an ID rejected by requireInside also comes out
			// as a StorageException.
			Path p = Paths.get(getDocumentPath(container, documentId));
			delete(p);

			// Only an existing cache is updated; no cache is built just to delete.
			if (cache.containsKey(container)) {
				cache.get(container).delete(documentId);
			}
		} catch (Exception e) {
			throw new StorageException("Deletion of " + documentId + " in " + container + " failed.", this, e);
		}
	}

	@Override
	public void delete(String container, String... ids) throws StorageException {
		for (String id : ids)
			delete(container, id);
	}

	@Override
	public void deleteByQuery(String container, QueryElement... query) throws StorageException {
		// Every match is collected (skip 0, take Integer.MAX_VALUE) before the first one is
		// deleted.
		List<Document> matching = getDocuments(container, 0, Integer.MAX_VALUE, query);
		for (Document doc : matching) {
			delete(container, doc.getID());
		}
	}

	@Override
	public List<Document> getDocuments(String container, int skip, int take, QueryElement... query)
			throws StorageException {
		// A negative skip counts as 0 and a negative take as unlimited.
		if (skip < 0)
			skip = 0;
		if (take < 0)
			take = Integer.MAX_VALUE;

		// collect order queries
		List<OrderQuery> orderQueries = new ArrayList<>(query.length);
		// The order elements are gathered here only for sorting; the whole query array is still
		// handed to matchesAll.
		for (QueryElement element : query) {
			if (element instanceof OrderQuery) {
				orderQueries.add((OrderQuery) element);
			}
		}

		List<Document> result;
		// Without ordering, skip is counted after the filter runs, so it skips matches, as with
		// ordering.
		if (orderQueries.isEmpty()) {
			// apply skip and take while reading
			result = getDocuments(container, f -> true, d -> matchesAll(d, query), skip, take);
		} else {
			// apply skip and take after sorting
			List<Document> preResult = getDocuments(container, f -> true, d -> matchesAll(d, query), 0,
					Integer.MAX_VALUE);
			preResult.sort((a, b) -> compareDocuments(a, b, orderQueries));

			// For example, with 10 matches, skip 3 and take 5, max = min(8, 10) = 8 and indexes 3
			// to 7 are returned. The long cast keeps take = Integer.MAX_VALUE plus skip from
			// overflowing.
			if (preResult.size() > skip) {
				int max = (int) Math.min((long) take + skip, preResult.size());
				result = new ArrayList<>(max - skip);

				for (int i = skip; i < max; i++) {
					result.add(preResult.get(i));
				}
			} else {
				result = new ArrayList<>(0);
			}
		}

		return result;
	}

	@Override
	public Set<String> getContainers() throws StorageException {

		// listFiles returns null if the directory is missing or can't be read, which gives an
		// empty set.
		File[] files = config.directory.listFiles(DirectoryFilter.getInstance());
		Set<String> containers = new HashSet<>();
		if (files == null)
			return containers;
		for (File f : files) {
			// Folders without any entries are left out, so a container counts only while it holds
			// some file.
			if (!isContainerEmpty(f)) {
				containers.add(f.getName());
			}
		}

		return containers;
	}

	@Override
	public synchronized void deleteContainer(String container) throws StorageException {
		// Invalid and empty names are ignored without an error.
		if (isValidContainerName(container) && !container.isEmpty()) {
			try {
				FileToolkit.deleteDirectory(directoryPath + container);
				// Cache entries are dropped only after the directory deletion succeeded.
				cache.remove(container);
				cacheAccess.remove(container);
			} catch (IOException e) {
				throw new StorageException("Deletion of container " + container + " failed.", this, e);
			}
		}
	}

	@Override
	public synchronized void deleteEverything() throws StorageException {
		try {
			// The root directory itself goes too; validateContainer recreates folders on the next
			// store.
			FileToolkit.deleteDirectory(directoryPath);
			cache.clear();
			cacheAccess.clear();
		} catch (IOException e) {
			throw new StorageException("Deletion of everything failed.", this, e);
		}
	}

	private void validateContainer(String container) {
		// A name already in validContainers skips both the regex check and the directory creation.
		if (this.validContainers == null || !this.validContainers.contains(container)) {
			if (!isValidContainerName(container)) {
				throw new IllegalArgumentException(
						"As container names, only use numbers, letters, spaces, underscores and dashes.");
			}
			FileToolkit.ensureDirExists(directoryPath + container);
		}
	}

	private boolean isValidContainerName(String name) {
		// Allows letters, digits, underscore, dash and whitespace; because of the star, the empty
		// string matches too.
		return name.matches("[a-zA-Z0-9_\\s-]*");
	}

	private String getPathToDocumentFile(String container, Document doc) {
		return getDocumentPath(container, doc.getID());
	}

	private String getDocumentPath(String container, String documentId) {
		// Both levels are checked: the container must stay under the root and the ID under the
		// container folder, so an ID such as "../x" is rejected.
		String containerPath = requireInside(directoryPath, directoryPath + container);
		return requireInside(containerPath + File.separator, containerPath + File.separator + documentId + EXTENSION);
	}

	private String requireInside(String base, String path) {
		// Both paths are normalized, so ".." segments are resolved before the prefix check; the
		// path is returned as it was given.
		Path basePath = Paths.get(base).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		if (!target.startsWith(basePath))
			throw new IllegalArgumentException(path + " lies outside of " + base + ".");
		return path;
	}

	private synchronized void store(File f, String json) throws StorageException {
		// The file is created first, then the JSON is written; a failed write becomes a
		// StorageException.
		FileToolkit.ensureFileExists(f);
		try {
			FileToolkit.writeStringToFile(f, json, false);
		} catch (Exception e) {
			throw new StorageException("File write for " + f + " failed.", this, e);
		}
	}

	private synchronized List<Document> getDocuments(String container, FileFilter fileFilter, DocumentFilter docFilter,
			int skip, int take) {
		if (take < 0)
			take = Integer.MAX_VALUE;

		List<Document> result = new ArrayList<>();

		// take from cache if able
		if (config.cacheBehavior != FileSystemStorageConfig.CACHE_BEHAVIOR_NO_CACHE) {
			FileBasedContainerCache containerCache = getCachedContainer(container);
			// The cached list is sorted by ID, so skip and take count matches in ID order.
			for (Document doc : containerCache.getDocuments()) {
				if (!docFilter.accept(doc))
					continue;
				// Matches first use up skip, then up to take are added; the loop runs on after
				// take reaches 0 but adds nothing.
				if (skip > 0)
					skip--;
				else if (take > 0) {
					result.add(doc);
					take--;
				}
			}
		} else {
			// read from disk
			File containerFile = getContainerFile(container);
			if (containerFile.exists()) {
				// Only parsed documents that pass the filter use up skip.
				for (File f : containerFile.listFiles()) {
					if (f.getName().endsWith(EXTENSION) && fileFilter.accept(f)) {

						// Once take reaches 0, later files are no longer read or parsed.
						if (take > 0) {
							// read and parse file
							String json = FileToolkit.readFile(f);
							try {
								Document doc = JSONConverter.getDocument(json);
								if (docFilter.accept(doc)) {
									if (skip > 0)
										skip--;
									else {
										result.add(doc);
										take--;
									}
								}
							} catch (Exception e) {
								log.warn("File {} is no valid json file! Ignoring it for this database.", f, e);
							}
						}
					}
				}
			}
		}

		return result;
	}

	private File getContainerFile(String name) {
		// The trailing separator marks the path as a folder, and requireInside keeps the container
		// under the root.
		return FileToolkit.getFileByPath(requireInside(directoryPath, directoryPath + name + File.separator));
	}

	private boolean isContainerEmpty(File container) {
		// Any entry counts, not only ".json" files.
		if (container.listFiles().length == 0)
			return true;
		return false;
	}

	private synchronized void delete(Path toDelete) throws IOException {
		// A file that doesn't exist is not an error; there is simply nothing to delete.
		if (Files.exists(toDelete))
			Files.delete(toDelete);
	}

	private synchronized FileBasedContainerCache getCachedContainer(String container) {
		// A new cache reads the whole container folder in its constructor; the eviction check runs
		// before it is added.
		if (!cache.containsKey(container)) {
			deleteOldestContainerIfNecessary();
			// Seconds become milliseconds: 10000 seconds gives an expiry of 10,000,000 ms.
			cache.put(container, new FileBasedContainerCache(container, getContainerFile(container),
					config.cacheResetSeconds * 1000l));
		}
		if (config.cacheBehavior == FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_LIMITED) {
			// Moving the name to the end marks it as most recently used; index 0 is the least
			// recently used.
			cacheAccess.remove(container);
			cacheAccess.add(container);
		}
		return cache.get(container);
	}

	private void deleteOldestContainerIfNecessary() {
		if (config.cacheBehavior == FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_LIMITED
				&& cache.size() > config.cacheContainerCount) {
			String oldest = cacheAccess.remove(0);
			cache.remove(oldest);
		}
	}

}
