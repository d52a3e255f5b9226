/*
 * Keeps documents in memory as a map from container name to a map from document ID to document,
 * and creates a container on its first write. store gives a random ID to a document that has none,
 * then hands it to write. Queries filter a container with matchesAll and walk its IDs in sorted
 * order. With OrderQuery elements, all matches are sorted with compareDocuments before the page is
 * cut. Every access to the map happens inside a synchronized method, so the instance lock guards
 * it.
 */
package de.valnelio.azatothbasic.implementations.storage;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentFilter;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.SilentStorageBase;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This is a storage that holds the information in a simple RAM based container.
 *
 * The index for this storage is: (containerName, (documentId, document))
 */
public class RAMStorage extends SilentStorageBase implements Storage {

    private static Logger log = LoggerFactory.getLogger(RAMStorage.class);

    /**
     * A container exists from its first write until deleteContainer or deleteEverything removes
     * it.
     */
    private Map<String, Map<String, Document>> content;

    public RAMStorage() {
        super(log, Severity.WARN);
        content = new HashMap<>();
    }

    @Override
    public void store(String container, Document doc) throws StorageException {
        String id = doc.getID();
        // A document without an ID is replaced by a SimpleDocument built from a random ID and the
        // original, so the new object is the one stored.
        if (id == null) {
            id = StringToolkit.generateRandomID();
            doc = new SimpleDocument(id, doc);
        }

        write(container, doc);
    }

    /**
     * Replaces any document already stored under the same ID in the container.
     */
    public synchronized void write(String container, Document doc)
            throws StorageException {
        validateContainer(container);
        content.get(container).put(doc.getID(), doc);
    }

    @Override
    public synchronized void store(String container, List<? extends Document> docs) throws StorageException {
        // A repeated non-null ID is caught just before it would be stored, so documents earlier in
        // the list stay stored when the exception is thrown.
        Set<String> takenIDs = new HashSet<>();
        for (Document doc : docs) {
            String id = doc.getID();
            if (id != null && takenIDs.contains(id)) {
                throw new IllegalArgumentException("Double ID");
            }
            store(container, doc);
            takenIDs.add(id);
        }
    }

    @Override
    public synchronized Document get(String container, String documentId) throws StorageException {
        // A missing container makes the lookup throw, which is reported as a StorageException. An
        // existing container without the ID returns null instead.
        try {
            return content.get(container).get(documentId);
        } catch (Exception e) {
            throw new StorageException(documentId + " not found.", this, e);
        }
    }

    @Override
    public List<Document> get(String container, String... ids) throws StorageException {
        // A repeated ID reuses the first lookup, and the result keeps the order and length of ids:
        // (x, y, x) gives three entries, the first and third being the same object.
        Map<String, Document> results = new HashMap<>();
        List<Document> result = new ArrayList<>(ids.length);

        for (String id : ids) {
            if (results.containsKey(id)) {
                result.add(results.get(id));
            } else {
                Document found = get(container, id);
                result.add(found);
                results.put(id, found);
            }
        }

        return result;
    }

    @Override
    public synchronized void delete(String container, String documentId) throws StorageException {
        // A missing container ends in a StorageException. An absent ID in an existing container is
        // simply not removed.
        try {
            content.get(container).remove(documentId);
        } catch (Exception e) {
            throw new StorageException("Deletion of " + documentId + " failed unexpectedly.", this, e);
        }
    }

    @Override
    public void delete(String container, String... ids) throws StorageException {
        for (String id : ids) {
            delete(container, id);
        }
    }

    @Override
    public void deleteByQuery(String container, QueryElement... query) throws StorageException {
        // All matches are collected before any deletion, so the container map is not changed while
        // it is being walked.
        List<Document> matching = getDocuments(container,0, Integer.MAX_VALUE, query);
        for (Document doc : matching) {
            delete(container, doc.getID());
        }
    }

    @Override
    public List<Document> getDocuments(String container, int skip, int take, QueryElement... query)
            throws StorageException {
        // A negative skip means no skipping and a negative take means no limit.
        if (skip < 0) {
            skip = 0;
        }
        if (take < 0) {
            take = Integer.MAX_VALUE;
        }

        List<OrderQuery> orderQueries = new ArrayList<>(query.length);

        for (QueryElement element : query) {
            if (element instanceof OrderQuery) {
                orderQueries.add((OrderQuery) element);
            }
        }

        List<Document> result;

        if (orderQueries.isEmpty()) {
            result = getDocuments(container, d -> matchesAll(d, query), skip, take);
        } else {
            // Ordering must see every match, so the filter runs without paging and the page is cut
            // from the sorted list.
            List<Document> preResult = getDocuments(container, d -> matchesAll(d, query), 0, Integer.MAX_VALUE);

            preResult.sort((a, b) -> compareDocuments(a, b, orderQueries));

            if (preResult.size() > skip) {
                // The sum is taken as a long so that skip plus take = Integer.MAX_VALUE cannot
                // overflow. For example, 10 matches with skip 3 and take 4 give max 7 and indices
                // 3 to 6.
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
    public synchronized Set<String> getContainers() throws StorageException {
        // The result is a copy, so it does not follow later container changes and cannot alter the
        // map.
        return new HashSet<>(content.keySet());
    }

    @Override
    public synchronized void deleteContainer(String container) throws StorageException {
        content.remove(container);
    }

    @Override
    public synchronized void deleteEverything() throws StorageException {
        content.clear();
    }

    private synchronized void validateContainer(String container) {
        if (!content.containsKey(container)) {
            content.put(container, new HashMap<>());
        }
    }

    /**
     * Sorted IDs make paging repeatable across calls. skip counts only accepted documents, the
     * loop stops once take documents are collected, and an unknown container yields an empty list.
     */
    private synchronized List<Document> getDocuments(String container, DocumentFilter docFilter, int skip, int take) {
        if (take < 0) {
            take = Integer.MAX_VALUE;
        }

        List<Document> result = new ArrayList<>();

        if (content.containsKey(container)) {
            Map<String, Document> containerContent = content.get(container);
            for (String id : containerContent.keySet().stream().sorted().collect(Collectors.toList())) {
                Document current = containerContent.get(id);

                if (docFilter.accept(current)) {
                    if (skip > 0) {
                        skip--;
                    } else {
                        if (take > 0) {
                            result.add(current);
                            take--;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
