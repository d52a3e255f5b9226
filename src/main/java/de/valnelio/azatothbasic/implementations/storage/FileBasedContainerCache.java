/*
 * Keeps an in-memory copy of one container's documents, read from the ".json" files in its
 * directory and keyed by document ID. The constructor loads every file. After that, update()
 * rescans only once the expiry interval has passed, re-reads files whose modification time is
 * newer than the recorded one, and drops IDs whose file has vanished. The sorted list from
 * getDocuments is built lazily and reset to null whenever the map changes. add and delete change
 * only memory; writing or removing files is left to the caller.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBasedContainerCache {

	private static final Logger log = LoggerFactory.getLogger(FileBasedContainerCache.class);

	private String container;
	private Map<String, Document> map;
	/**
	 * Keyed by file name (ID plus extension), not by ID; holds the modification time seen when
	 * that file was last read successfully.
	 */
	private Map<String, Long> timestamps;
	/**
	 * Sorted snapshot of the map values; null marks it stale so the next getDocuments call
	 * rebuilds it.
	 */
	private List<Document> list;
	private File containerDirectory;
	private long expiryMS;
	private long lastCheck;

	public FileBasedContainerCache(String container, File containerDirectory, long expiryMS) {
		this.container = container;
		this.containerDirectory = containerDirectory;
		this.expiryMS = expiryMS;

		this.list = null;
		this.map = new HashMap<>();
		this.timestamps = new HashMap<>();

		readFromDisk(false);

		lastCheck = TimeToolkit.now();
	}

	public Document get(String documentId) {
		return map.get(documentId);
	}

	public synchronized List<Document> getDocuments() {
		if (list == null) {
			list = new ArrayList<>(map.values());
			// Sorting by ID gives callers that apply skip and take a stable order; the same list
			// instance is returned until the next change.
			list.sort((a, b) -> a.getID().compareTo(b.getID()));
		}
		return list;
	}

	public void update() {
		if (TimeToolkit.timedOut(lastCheck, expiryMS)) {
			readFromDisk(true);
			lastCheck = TimeToolkit.now();
		}
	}

	public void add(Document doc) {
		// The round trip through JSON caches a freshly parsed document in the form it would have
		// when read from disk; if it can't be parsed back, the cache simply lacks it and only a
		// warning is logged.
		String json = JSONConverter.getJSON(doc);
		try {
			addInternal(JSONConverter.getDocument(json));
		} catch(Exception e) {
			log.warn("Document {} could be converted to JSON, but not back!", doc);
		}
	}

	private void addInternal(Document doc) {
		String id = doc.getID();
		map.put(id, doc);
		list = null;
	}

	public void delete(String documentId) {
		map.remove(documentId);
		list = null;
	}

	public String getContainerName() {
		return container;
	}

	private void readFromDisk(boolean checkChangeDates) {
		int count = 0;
		// IDs still in this list after the scan have no file any more and are removed below.
		List<String> remainingIDs = new ArrayList<>(map.keySet());

		if (containerDirectory.exists()) {
			for (File f : containerDirectory.listFiles()) {
				String filename = f.getName();
				if (filename.endsWith(FileSystemStorage.EXTENSION)) {
					String id = getId(filename);

					long lastChange = f.lastModified();

					// On the first load every file is read. Later a file is read only if its
					// modification time exceeds the recorded one, which is 0 for a file never
					// read.
					if (!checkChangeDates || lastChange > getTimestamp(filename)) {
						addDocumentFromFile(f, filename, lastChange, id);
						count++;
					}
					// The ID is removed even when the file is skipped as unchanged, so unchanged
					// documents aren't treated as deleted.
					remainingIDs.remove(id);
				}
			}
		}

		if (!remainingIDs.isEmpty()) {
			for (String id : remainingIDs) {
				map.remove(id);
				timestamps.remove(id + FileSystemStorage.EXTENSION);
			}
			list = null;
		}

		log.debug("Updated cache for container {}. {} files read; {} documents deleted.", container, count,
				remainingIDs.size());
	}

	private long getTimestamp(String filename) {
		if (timestamps.containsKey(filename))
			return timestamps.get(filename);
		return 0l;
	}

	private String getId(String filename) {
		return filename.substring(0, filename.length() - FileSystemStorage.EXTENSION.length());
	}

	private void addDocumentFromFile(File f, String filename, long timestamp, String id) {
		String json = FileToolkit.readFile(f);
		try {
			Document doc = JSONConverter.getDocument(json);
			if (!id.equals(doc.getID())) {
				// The file name wins: a document whose stored ID differs is rewrapped under the ID
				// taken from its file name.
				doc = new SimpleDocument(id, doc);
			}
			addInternal(doc);
			// The timestamp is recorded only after a successful parse, so an invalid file keeps
			// failing the comparison and is retried on every update.
			timestamps.put(filename, timestamp);
		} catch (Exception e) {
			log.warn("File {} is no valid json file! Ignoring it for this database.", f, e);
		}
	}

}
