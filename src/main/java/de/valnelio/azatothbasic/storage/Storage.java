package de.valnelio.azatothbasic.storage;

import de.valnelio.azatothbasic.document.Document;

import java.util.List;
import java.util.Set;

/**
 * Components that store documents implement this interface.
 */
public interface Storage {
	/**
	 * Stores the given document in the specified container. If a document with the same storage token (the tag key attribute) exists, it will be overwritten.
	 * Documents without storage tokens will be stored like every other document but cannot be overwritten.
	 * @param container The container to store the document in.
	 * @param doc The document to store.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void store(String container, Document doc) throws StorageException;
	
	/**
	 * Stores the given list of documents in the specified container. If documents with the same storage token exist, they will be overwritten with the contents of the parameter list.
	 * If multiple documents with the same storage token are stored, it is not predictable which document will be stored as final.
	 * Documents without storage tokens will be stored like every other document but cannot be overwritten.
	 * @param container The container to store documents in.
	 * @param docs The documents to store.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void store(String container, List<? extends Document> docs) throws StorageException;
	
	/**
	 * Stores the given document in the specified container. If a document with the same storage token exist, it will be overwritten.
	 * Documents without storage tokens will be stored like every other document but cannot be overwritten.
	 * If an error has come up, a silent storage will just discard the document and log the occurred exception.
	 * @param container The container to store the document in.
	 * @param doc The document to store.
	 */
	void silentStore(String container, Document doc);
	
	/**
	 * Returns the document that exists in the container and is identified by this key.
	 * @param container The container to get a document from.
	 * @param documentId The document ID that identifies an already stored document.
	 * @return An existing document from the container or null, if the document does not exist there.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	Document get(String container, String documentId) throws StorageException;
	
	/**
	 * Returns the document that exists in the container and is identified by this key. If an error has come up, a silent storage will discard the occurred exception and return null. 
	 * @param container The container to get a document from.
	 * @param documentId The document id of the requested document.
	 * @return An existing document or null.
	 */
	Document silentGet(String container, String documentId);
	
	/**
	 * Returns the documents that exists in the container and are identified by the keys. The first N documents with the given keys in the order of the given key set are returned.
	 * @param container The container to get a document from.
	 * @param ids The document ids that identify existing documents.
	 * @return A list of existing documents in the given order.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	List<Document> get(String container, String... ids) throws StorageException;
	
	/**
	 * Returns the documents that exists in the container and are identified by the keys. The first N documents with the given keys in the order of the given key set are returned.
	 * If an error has come up, a silent storage will discard the occurred exception and return an empty list. 
	 * @param container The container to get a document from.
	 * @param ids The document ids that identify existing documents.
	 * @return A list of existing documents in the given order.
	 */
	List<Document> silentGet(String container, String... ids);
	
	/**
	 * Deletes the document that is connected with the given key form the given container. If the document does not exist, nothing happens.
	 * @param container The container that may contain the document to delete.
	 * @param documentId The document id of the document to delete.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void delete(String container, String documentId) throws StorageException;
	
	/**
	 * Deletes the document that is connected with the given key form the given container. If the document does not exist, nothing happens. If an error has come up, a silent storage will discard the occurred exception.
	 * @param container The container that may contain the document to delete.
	 * @param documentId The document id of the document to delete.
	 */
	void silentDelete(String container, String documentId);
	
	/**
	 * Deletes the documents that are connected with the given keys form the given container. If the document does not exist, nothing happens.
	 * @param container The container that may contain the documents to delete.
	 * @param ids The document ids of the documents to delete.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void delete(String container, String... ids) throws StorageException;
	
	/**
	 * Deletes the documents that are connected with the given keys form the given container. If the document does not exist, nothing happens. If an error has come up, a silent storage will discard the occurred exception.
	 * @param container The container that may contain the documents to delete.
	 * @param ids The document ids of the documents to delete.
	 */
	void silentDelete(String container, String... ids);
	
	/**
	 * Deletes all documents that match all queries of the given set of queries.
	 * @param container The container that may contain the documents to delete.
	 * @param query A set of queries which must be matched by each document to delete that document.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void deleteByQuery(String container, QueryElement... query) throws StorageException;
	
	/**
	 * Deletes all documents that match all queries of the given set of queries. If an error has come up, a silent storage will discard the occurred exception.
	 * @param container The container that may contain the documents to delete.
	 * @param query A set of queries which must be matched by each document to delete that document.
	 */
	void silentDeleteByQuery(String container, QueryElement... query);
	
	/**
	 * Retrieves all documents that match the given queries. Documents are sorted in their queries order.
	 * @param container The container that may contain the documents to return.
	 * @param skip Skips a change-dependent amount of documents. This is especially useful for paging documents.
	 * @param take Gets a limited number of (not more than) documents. If more documents match the query, only the first ones are taken.
	 * @param query The query to filter documents.
	 * @return A list of documents which can be empty if no document has been found.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	List<Document> getDocuments(String container, int skip, int take, QueryElement... query) throws StorageException; 
	
	/**
	 * Retrieves all documents that match the given queries. If an exception occurs, an empty set of documents is returned. Documents are sorted in their queries order. If an error has come up, a silent storage will discard the occurred exception.
	 * @param container The container that may contain the documents to return.
	 * @param skip Skips a change-dependent amount of documents. This is especially useful for paging documents.
	 * @param take Gets a limited number of (not more than) documents. If more documents match the query, only the first ones are taken.
	 * @param query The query to filter documents.
	 * @return A list of documents which can be empty if no document has been found or an error occurred.
	 */
	List<Document> silentGetDocuments(String container, int skip, int take, QueryElement... query); 
	
	/**
	 * Gets all containers that have been used to store documents in this storage.
	 * @return A set of container names.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	Set<String> getContainers() throws StorageException;
	
	/**
	 * Gets all containers that have been used to store documents in this storage. If an error has come up, a silent storage will discard the occurred exception and return an empty set of containers.
	 * @return A set of container names.
	 */
	Set<String> silentGetContainers();
	
	/**
	 * Deletes all documents and the container itself.
	 * @param container The container that holds the documents to delete.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void deleteContainer(String container) throws StorageException;
	
	/**
	 * Deletes all documents in this storage.
	 * @throws StorageException An exception can be thrown if the storage adapter has encountered an error.
	 */
	void deleteEverything() throws StorageException;
}
