/*
 * Implements the Storage contract on the client side. Each operation becomes a call document
 * holding a method name, a container and the IDs, documents or query it needs. The call is sent
 * through the DocumentRequestResponseService given at construction, together with a fixed
 * endpoint. Reads unpack the reply's result entry into new collections, while writes and deletes
 * ignore what comes back. A failed request surfaces as StorageException with the request error as
 * cause; reads also wrap any other exception raised while unpacking the reply. deleteEverything is
 * built from getContainers followed by one deleteContainer call per name.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.SilentStorageBase;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AforgomonStorageClient extends SilentStorageBase implements Aforgomon, Storage {

    private static final Logger log = LoggerFactory.getLogger(AforgomonStorageClient.class);

    private DocumentRequestResponseService service;
    /**
     * Route sent with every Request; the constructor copies the caller's list so later changes to
     * it don't reach calls, and a null list becomes an empty one.
     */
    private List<String> endpoint;

    /**
     * Delegates with a null endpoint, which ends up as an empty route.
     */
    public AforgomonStorageClient(DocumentRequestResponseService service) {
        this(service, null);
    }

    public AforgomonStorageClient(DocumentRequestResponseService service, List<String> endpoint) {
        super(log, Severity.WARN);
        this.service = service;
        if (endpoint == null) {
            this.endpoint = new ArrayList<>(0);
        } else {
            this.endpoint = new ArrayList<>(endpoint);
        }
    }

    @Override
    public void store(String container, Document doc) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_STORE);
            call.put(KEY_CALL_CONTAINER, container);
            // The single document is wrapped in a list so the server always finds a document list
            // under the documents key, the same shape the bulk store sends.
            call.put(KEY_CALL_DOCUMENTS, (Serializable) ListToolkit.convertToList(doc));
            service.processRequest(new Request(endpoint, call));
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }

    }

    @Override
    public void store(String container, List<? extends Document> docs) throws StorageException {
        /* check double ids */
        Set<String> takenIDs = new HashSet<>();
        for (Document doc : docs) {
            String id = doc.getID();
            if (id != null) {
                if (takenIDs.contains(id)) {
                    throw new IllegalArgumentException("Double ID");
                }
                takenIDs.add(id);
            }
        }

        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_STORE);
            call.put(KEY_CALL_CONTAINER, container);
            // Copying into an ArrayList gives a Serializable value, which the declared List type
            // does not guarantee, so no cast is needed here.
            call.put(KEY_CALL_DOCUMENTS, new ArrayList<Document>(docs));
            service.processRequest(new Request(endpoint, call));
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }
    }

    @Override
    public Document get(String container, String documentId) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_GET);
            call.put(KEY_CALL_CONTAINER, container);
            // The single ID travels as a one-element list, the same shape the varargs get sends.
            call.put(KEY_CALL_IDS, (Serializable) ListToolkit.convertToList(documentId));
            Document result = service.processRequest(new Request(endpoint, call)).getContentDocument();
            // Returns the first returned document, or null when the result list is empty, as for
            // an unknown ID; any error thrown while reading the reply is caught below and wrapped.
            return result.getDocumentList(KEY_RESULT).stream().findFirst().orElse(null);
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        } catch (Exception e) {
            throw new StorageException("Result processing failed: " + e.getMessage(), this, e);
        }
    }

    @Override
    public List<Document> get(String container, String... ids) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_GET);
            call.put(KEY_CALL_CONTAINER, container);
            call.put(KEY_CALL_IDS, (Serializable) ListToolkit.convertToList(ids));
            Document result = service.processRequest(new Request(endpoint, call)).getContentDocument();
            // The copy turns the reply's document list into a List<Document> the caller owns.
            return new ArrayList<>(result.getDocumentList(KEY_RESULT));
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        } catch (Exception e) {
            throw new StorageException("Result processing failed: " + e.getMessage(), this, e);
        }
    }

    @Override
    public void delete(String container, String documentId) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_DELETE_BY_IDS);
            call.put(KEY_CALL_CONTAINER, container);
            call.put(KEY_CALL_IDS, (Serializable) ListToolkit.convertToList(documentId));
            // The reply is fetched but not inspected; only a failed request is reported.
            service.processRequest(new Request(endpoint, call)).getContentDocument();
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }

    }

    @Override
    public void delete(String container, String... ids) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_DELETE_BY_IDS);
            call.put(KEY_CALL_CONTAINER, container);
            call.put(KEY_CALL_IDS, (Serializable) ListToolkit.convertToList(ids));
            service.processRequest(new Request(endpoint, call)).getContentDocument();
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }
    }

    @Override
    public void deleteByQuery(String container, QueryElement... query) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_DELETE_BY_QUERY);
            call.put(KEY_CALL_CONTAINER, container);
            ArrayList<Document> queryDocuments = new ArrayList<>(query.length);
            // Each query element is turned into a document so it can travel in the call, and the
            // server rebuilds it with StorageTookit.toQueryElement; an empty query sends an empty
            // list.
            for (QueryElement queryElement : query) {
                queryDocuments.add(queryElement.toDocument());
            }
            call.put(KEY_CALL_QUERY, queryDocuments);
            service.processRequest(new Request(endpoint, call)).getContentDocument();
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }
    }

    @Override
    public List<Document> getDocuments(String container, int skip, int take, QueryElement... query)
            throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_QUERY);
            call.put(KEY_CALL_CONTAINER, container);
            // skip is sent only when it is positive, and take only when it is zero or more. The
            // server fills any absent entry with 0 for skip and -1 for take. Example: skip=-3,
            // take=-7 arrives as skip 0, take -1.
            if (skip > 0) {
                call.put(KEY_CALL_SKIP, skip);
            }
            if (take >= 0) {
                call.put(KEY_CALL_TAKE, take);
            }
            ArrayList<Document> queryDocuments = new ArrayList<>(query.length);
            for (QueryElement queryElement : query) {
                queryDocuments.add(queryElement.toDocument());
            }
            call.put(KEY_CALL_QUERY, queryDocuments);
            Document result = service.processRequest(new Request(endpoint, call)).getContentDocument();
            return new ArrayList<>(result.getDocumentList(KEY_RESULT));
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        } catch (Exception e) {
            throw new StorageException("Result processing failed: " + e.getMessage(), this, e);
        }
    }

    @Override
    public Set<String> getContainers() throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_CONTAINERS);
            Document result = service.processRequest(new Request(endpoint, call)).getContentDocument();
            // Names come back as a string list and go into a set, so duplicates collapse.
            return new HashSet<>(result.getStringList(KEY_RESULT));
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        } catch (Exception e) {
            throw new StorageException("Result processing failed: " + e.getMessage(), this, e);
        }
    }

    @Override
    public void deleteContainer(String container) throws StorageException {
        try {
            SimpleDocument call = new SimpleDocument();
            call.put(KEY_METHOD, METHOD_DELETE_CONTAINER);
            call.put(KEY_CALL_CONTAINER, container);
            service.processRequest(new Request(endpoint, call)).getContentDocument();
        } catch (RequestProcessingException e) {
            throw new StorageException("Call could not be send: " + e.getMessage(), this, e);
        }
    }

    @Override
    public void deleteEverything() throws StorageException {
        // Each container is deleted by its own call, in the set's iteration order; a
        // StorageException ends the loop and leaves the remaining containers in place.
        for (String container : getContainers()) {
            deleteContainer(container);
        }
    }
}
