/*
 * Serves storage calls on the server side. It reads the method name from each call document and
 * dispatches to one handler per method. Each handler unpacks its call keys, runs the operation on
 * the wrapped Storage and puts any return value under the result key. Stores and deletes reply
 * with an empty document. Storage failures and missing call entries become
 * RequestProcessingException carrying the original request, so the client sees them as failed
 * requests.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.toolkit.StorageTookit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AforgomonStorageProxyServer extends DocumentRequestResponseService implements Aforgomon {

    private Storage storage;

    public AforgomonStorageProxyServer(Storage storage) {
        this.storage = storage;
    }

    private Document callContainers(Document payload) throws StorageException {
        SimpleDocument result = new SimpleDocument();
        // The payload is not used; the container set is copied into a list because the client
        // reads the result as a string list.
        result.put(KEY_RESULT, new ArrayList<>(storage.getContainers()));
        return result;
    }

    private Document callDeleteByIDs(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        List<String> ids = payload.getStringList(KEY_CALL_IDS);
        String[] idArray = new String[ids.size()];
        // toArray with a presized array fills that array, giving the varargs form that
        // Storage.delete takes.
        idArray = ids.toArray(idArray);
        storage.delete(container, idArray);
        return new SimpleDocument();
    }

    private Document callDeleteByQuery(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        List<MutableDocument> queryList = payload.getDocumentList(KEY_CALL_QUERY);
        QueryElement[] query = new QueryElement[queryList.size()];
        for (int i = 0; i < query.length; i++) {
            query[i] = StorageTookit.toQueryElement(queryList.get(i));
        }
        storage.deleteByQuery(container, query);
        return new SimpleDocument();
    }

    private Document callDeleteContainer(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        storage.deleteContainer(container);
        return new SimpleDocument();
    }

    private Document callGet(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        List<String> ids = payload.getStringList(KEY_CALL_IDS);
        String[] idArray = new String[ids.size()];
        idArray = ids.toArray(idArray);
        List<Document> documents = storage.get(container, idArray);
        SimpleDocument result = new SimpleDocument();
        result.put(KEY_RESULT, (Serializable) documents);
        return result;
    }

    private Document callQuery(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        // The defaults 0 and -1 stand in for the entries the client leaves out when skip is not
        // positive or take is negative.
        int skip = payload.tryGetInt(0, KEY_CALL_SKIP);
        int take = payload.tryGetInt(-1, KEY_CALL_TAKE);
        List<MutableDocument> queryList = payload.getDocumentList(KEY_CALL_QUERY);
        QueryElement[] query = new QueryElement[queryList.size()];
        for (int i = 0; i < query.length; i++) {
            query[i] = StorageTookit.toQueryElement(queryList.get(i));
        }
        List<Document> queryResult = storage.getDocuments(container, skip, take, query);
        SimpleDocument result = new SimpleDocument();
        result.put(KEY_RESULT, (Serializable) queryResult);
        return result;
    }

    private Document callStore(Document payload) throws StorageException, DocumentEntryException {
        String container = payload.getString(KEY_CALL_CONTAINER);
        List<MutableDocument> documents = payload.getDocumentList(KEY_CALL_DOCUMENTS);
        // The whole list goes to the storage in a single store call.
        this.storage.store(container, documents);
        return new SimpleDocument();
    }

    @Override
    public Document process(Request request) throws RequestProcessingException {
        Document payload = request.getPayload();
        // An absent method key yields the empty string, which matches no case and falls through to
        // the illegal method error.
        String methodName = payload.tryGetString("", KEY_METHOD);
        try {
            switch (methodName) {
                case METHOD_STORE:
                    return callStore(payload);
                case METHOD_GET:
                    return callGet(payload);
                case METHOD_CONTAINERS:
                    return callContainers(payload);
                case METHOD_DELETE_BY_IDS:
                    return callDeleteByIDs(payload);
                case METHOD_DELETE_BY_QUERY:
                    return callDeleteByQuery(payload);
                case METHOD_QUERY:
                    return callQuery(payload);
                case METHOD_DELETE_CONTAINER:
                    return callDeleteContainer(payload);
                default:
                    // This exception passes straight out, because the catch blocks below only
                    // rewrap StorageException and DocumentEntryException.
                    throw new RequestProcessingException("Illegal method name: " + methodName, request, null);
            }
        } catch (StorageException e) {
            throw new RequestProcessingException(
                    "Storage operation " + methodName + " failed: " + e.getMessage(),
                    request, e);
        } catch (DocumentEntryException e) {
            // getKey returns an array, so Arrays.toString is used to print the missing key path.
            throw new RequestProcessingException(
                    "Your call on " + methodName + " was missing a field: " + Arrays.toString(e.getKey()),
                    request, e);
        }
    }

}
