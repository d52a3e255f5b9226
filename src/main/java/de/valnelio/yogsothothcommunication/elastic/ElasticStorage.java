/*
 * Stores, fetches, queries and deletes documents in an Elasticsearch server over HTTP, treating
 * each container as an index and giving every document the same fixed type. Before writing,
 * convertToSaveable replaces strings longer than 2047 characters with CODED_PREFIX plus their hash
 * code and keeps the originals in a metadata_strings sub-document; convertFromSaveable reverses
 * this on every read path. Store paths keep a per-container cache of keyword-mapped fields in
 * mapped and push new keyword mappings, creating the index first, before indexing. Queries become
 * bool filters; when a long string had to be matched by its hash, getDocuments rechecks hits
 * locally with matchesAll. Multi-document store and delete send NDJSON bulk payloads split near
 * one million characters.
 */
package de.valnelio.yogsothothcommunication.elastic;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.SilentStorageBase;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.storage.StorageException;
import de.valnelio.azatothbasic.storage.queryelements.DoubleRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.ElementSetQuery;
import de.valnelio.azatothbasic.storage.queryelements.LongRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.OrderDirection;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.storage.queryelements.SingleElementQuery;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.StringRequest;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.request.http.HttpStatusException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElasticStorage extends SilentStorageBase implements Storage {

	/**
	 * Strings longer than this are replaced by CODED_PREFIX plus their hashCode both when stored
	 * and when queried, so a 3000-character value is saved and searched as "_" followed by its
	 * hash. Different strings with equal hash codes then match the same filter, which is why such
	 * queries report a need for a local recheck.
	 */
	private static final int MAX_EXPLICIT_STRING_SIZE            = 2047;
	/**
	 * A bulk payload is sent once adding the next entry would reach this many characters; this
	 * counts String length, not encoded bytes.
	 */
	private static final int MAX_BULK_PAYLOAD_LENGTH             = 1024 * 1024;
	/**
	 * Elasticsearch's default index.max_result_window: from + size of a search may not exceed it.
	 */
	private static final int MAX_RESULT_WINDOW                   = 10_000;
	/**
	 * Marks coded values. A short string that already starts with it is escaped by doubling the
	 * prefix, so "_x" is saved as "__x" and read back as "_x".
	 */
	public static final String CODED_PREFIX = "_";
	/**
	 * Key under which convertToSaveable keeps the original long strings, nested the same way as
	 * the document they came from.
	 */
	public static final String STRING_CACHE_KEY        = "metadata_strings";
	/**
	 * Type name used in every document URL and every bulk control line.
	 */
	public static final String ELASTIC_DOCUMENT_TYPE   = "document";

	private static Logger log = LoggerFactory.getLogger(ElasticStorage.class);

	private HttpRequestClient client;

	/**
	 * Per-container set of field names known to be mapped as indexed keywords; only the
	 * synchronized mapping methods read or change it.
	 */
	private Map<String, Set<String>> mapped;


	/**
	 * Create a new elasticsearch storage connection.
	 * @param config configuration of the elasticsearch connection
	 */
	public ElasticStorage(ElasticStorageConfig config) {
		super(log, Severity.WARN);
		HttpRequestClientConfig clientConfig = new HttpRequestClientConfig(config.port);
		clientConfig.address = config.server;
		clientConfig.endpointBase = new ArrayList<>();
		clientConfig.poolTimeoutMS = 1_000;
		clientConfig.clientPoolSize = config.maxClients;
		clientConfig.poolClientDecayMS = config.clientDecayMS;
		this.client = new HttpRequestClient(clientConfig);

		this.mapped = new HashMap<>();
	}

    /**
     * Process the given request.
     * @param request request to process
     * @param returnNullOn404 return {@code null} on http 404
     * @return the parsed result
     * @throws StorageException on any processing errors
     */
    private Document process(Request request, boolean returnNullOn404) throws StorageException {
        // A 404 is turned into null only when returnNullOn404 is set and the client's exception
        // carries an HttpStatusException with status 404 as its cause; every other failure becomes
        // a StorageException. Callers pass true where a missing index or document should count as
        // empty or as already gone.
        try {
            return this.client.process(request);
        } catch (RequestProcessingException e) {
            ElasticStorage.log.debug("{} failed.", request, e);
            if (returnNullOn404) {
                Throwable inner = e.getCause();
                if (inner != null && inner instanceof HttpStatusException) {
                    if (((HttpStatusException) inner).getStatusCode() == 404) {
                        return null;
                    }
                }
            }
            throw new StorageException("Http " + request + " failed: " + e.getMessage(), this, e);
        }
    }

	/**
	 * This method sets up a mapping cache of already mapped fields.
	 * Statements about booleans and numbers are omitted because they have no need for a mapping.
	 * Strings however are broken in size and the mappings have to be explicitely given to elasticsearch, so that queries including terms work
	 *
	 * @param container for which to get the initial set of mappings
	 */
	private synchronized void getInitialMappings(String container) {
		// Fetches the whole _mapping once per container, reads container.mappings.properties and
		// caches each property that isMappedString accepts. If the path is absent
		// (DocumentEntryException) an empty set is cached; if the request itself fails nothing is
		// cached here.
		if(!this.mapped.containsKey(container)) {
			Request request = new Request("_mapping");
			Set<String> set = new HashSet<>();
			try {
				Document doc = this.client.process(request);
				Document mappings = doc.getDocument(container).getDocument("mappings").getDocument("properties");
				for(String key : mappings.getKeys()) {
					if(isMappedString(mappings.tryGetDocument(DocumentToolkit.NULL, key))) {
						set.add(key);
					}
				}
				this.mapped.put(container, set);
			} catch (RequestProcessingException e) {
				ElasticStorage.log.debug("attempt to get initial mappings for {} failed.", container, e);
			} catch (DocumentEntryException e) {
				//no mappings known for this container yet
				this.mapped.put(container, set);
			}
		}
	}

	/**
	 * Only a property with type keyword and an explicit index of true counts as mapped; a keyword
	 * property without an index entry reads as false and is treated as unmapped.
	 */
	private boolean isMappedString(Document propertyDoc) {
		if(propertyDoc != null) {
			String type = propertyDoc.tryGetString(null, "type");
			boolean index = propertyDoc.tryGetBoolean(false, "index");
			if(index && "keyword".equals(type)) {
			    return true;
            }
		}
		return false;
	}

	/**
	 * A 404, from a missing index or a missing document, yields null. The _source is wrapped with
	 * the requested ID and decoded so long strings come back from their store.
	 */
	@Override
	public Document get(String container, String documentId) throws StorageException {
		Request request = new Request(container, ELASTIC_DOCUMENT_TYPE, documentId);
		Document response = process(request, true);
		if(response == null) {
			return null;
		}
		Document result = new SimpleDocument(documentId, response.tryGetDocument(DocumentToolkit.NULL, "_source"));
		result = convertFromSaveable(result);
		return result;
	}

	/**
	 * Fetches all IDs in one _mget request. Unlike the single-ID get, a 404 here throws instead of
	 * returning null.
	 */
	@Override
	public List<Document> get(String container, String... ids) throws StorageException {
			SimpleDocument idDocument = new SimpleDocument();
			idDocument.put("ids", (Serializable) ListToolkit.convertToList(ids));

			Request request = new Request(RequestAction.POST, idDocument, container, ELASTIC_DOCUMENT_TYPE, "_mget");
			Document response = process(request, false);
			List<Document> result = new ArrayList<>(ids.length);
			// Results follow the order of the response's docs list. An entry without _source (a
			// missing ID) yields null.
			for(Document wrapper : response.getDocumentList("docs")) {
				Document actualDocument = wrapper.tryGetDocument(DocumentToolkit.NULL, "_source");
				result.add(actualDocument == null ? null : convertFromSaveable(new SimpleDocument(wrapper.tryGetString(null, "_id"), actualDocument)));
			}
			return result;
	}

	/**
	 * This method builds a json query document, returning information about unsafe string handling
	 * Queries containing broken string values should be checked against
	 *
	 * @param queryDocument the elasticsearch query document to build onto
	 * @param skip the offset for the resulting query to start
	 * @param take how many results to take. &lt; 0 is uncapped
	 * @param queryElements to attach to the query
	 * @return true if broken values are present
	 */
	private boolean buildQuery(MutableDocument queryDocument, int skip, int take, QueryElement... queryElements) {
		// No elements means match_all. Otherwise each element goes through attach, which adds
		// filter entries or, for order elements, sort entries on queryDocument. If only order
		// elements are given the filter stays empty and no query key is written. Negative skip or
		// take leaves from or size unset. The result is true when any string value was replaced by
		// its hash.
		MutableDocument query = new SimpleDocument();
		boolean needForExplicitQuery = false;
		if(queryElements.length == 0) {
			query.put("match_all", new SimpleDocument());
			queryDocument.put("query", query);
		}else {
			ArrayList<Document> filter = new ArrayList<>();
			for(QueryElement queryElement : queryElements) {
				boolean explicitNeeded = attach(queryElement, filter, queryDocument);
				// The flags are ORed, so one long string in any element requires the recheck.
				needForExplicitQuery = explicitNeeded || needForExplicitQuery;
			}
			if(!filter.isEmpty()) { //no valid query elements found is a non-event, so we check first
				MutableDocument bool = new SimpleDocument();
				queryDocument.put("query", query);
				query.put("bool", bool);
				bool.put("filter", filter);
			}
		}
		if(skip >= 0) {
			queryDocument.put("from", skip);
		}
		if(take >= 0) {
			queryDocument.put("size", take);
		}
		return needForExplicitQuery;
	}

	/**
	 * Dispatches on the runtime type; only set and single-value elements can report a hashed
	 * value, and any other QueryElement subtype throws IllegalArgumentException.
	 */
	private boolean attach(QueryElement queryElement, List<Document> filter, MutableDocument queryDocument) {
		if(queryElement instanceof DoubleRangeQuery) {
			attach((DoubleRangeQuery) queryElement, filter, queryDocument);
			return false;
		}
		if(queryElement instanceof ElementSetQuery) {
			return attach((ElementSetQuery) queryElement, filter, queryDocument);
		}
		if(queryElement instanceof LongRangeQuery) {
			attach((LongRangeQuery) queryElement, filter, queryDocument);
			return false;
		}
		if(queryElement instanceof OrderQuery) {
			attach((OrderQuery) queryElement, filter, queryDocument);
			return false;
		}
		if(queryElement instanceof SingleElementQuery) {
			return attach((SingleElementQuery) queryElement, filter, queryDocument);
		}
		throw new IllegalArgumentException("Unknown query type: " + queryElement.getClass());
	}

	private void attach(DoubleRangeQuery queryElement, List<Document> filter, MutableDocument queryDocument) {
		attachRange(filter, queryElement.getKey(), queryElement.getMin(), queryElement.getMax());
	}

	private void attach(LongRangeQuery queryElement, List<Document> filter, MutableDocument queryDocument) {
		attachRange(filter, queryElement.getKey(), queryElement.getMin(), queryElement.getMax());
	}

	/**
	 * Both bounds are inclusive: key "n" with min 1 and max 5 adds
	 * {"range":{"n":{"lte":5,"gte":1}}}.
	 */
	private void attachRange(List<Document> filter, String key, Serializable min, Serializable max) {
		MutableDocument filterEntry = new SimpleDocument();
		filter.add(filterEntry);
		MutableDocument range = new SimpleDocument();
		filterEntry.put("range", range);
		MutableDocument field = new SimpleDocument();
		range.put(key, field);
		field.put("lte", max);
		field.put("gte", min);
	}

	/**
	 * Builds a terms filter, encoding each String value exactly as convertToSaveable does so it
	 * equals the stored form; non-string values pass through unchanged. Returns true if any value
	 * was replaced by its hash.
	 */
	private boolean attach(ElementSetQuery queryElement, List<Document> filter, MutableDocument queryDocument) {
		MutableDocument filterEntry = new SimpleDocument();
		filter.add(filterEntry);
		MutableDocument terms = new SimpleDocument();
		filterEntry.put("terms", terms);
		ArrayList<Object> validValues = new ArrayList<>((queryElement).getValidValues().size());
		boolean laterCheckNeeded = false;
		for(Object valid : (queryElement).getValidValues()) {
			if(!(valid instanceof String) || valid == null) {
				validValues.add(valid);
			}else {
				String validString = (String) valid;
				if(validString.length() > MAX_EXPLICIT_STRING_SIZE) { //if the string would be broken when saving, use the hash code
					validValues.add(CODED_PREFIX + validString.hashCode());
					laterCheckNeeded = true;
				}else if(validString.startsWith(CODED_PREFIX)) { //if the string is coded, adjust it as such
					validValues.add(CODED_PREFIX + valid);
				}else {
					validValues.add(valid);
				}
			}
		}
		terms.put((queryElement).getKey(), validValues);
		return laterCheckNeeded;
	}

	/**
	 * Appends a sort entry after any already present, so the order of OrderQuery elements sets
	 * sort priority; nothing is added to the filter list.
	 */
	private void attach(OrderQuery queryElement, List<Document> filter, MutableDocument queryDocument) {
		MutableDocument sortOptions = new SimpleDocument();
		String direction = queryElement.getDirection() == OrderDirection.DESCENDING ? "desc" : "asc";
		sortOptions.put("order", direction);
		MutableDocument sortEntry = new SimpleDocument();
		sortEntry.put(queryElement.getKey(), sortOptions);
		ArrayList<Document> sort = new ArrayList<>();
		if(queryDocument.has("sort")) {
			sort.addAll(queryDocument.getDocumentList("sort"));
		}
		sort.add(sortEntry);
		queryDocument.put("sort", sort);
	}

	/**
	 * Same encoding as the set variant, written as a term filter: "_a" is searched as "__a", and a
	 * 3000-character value as "_" plus its hash, which returns true.
	 */
	private boolean attach(SingleElementQuery queryElement, List<Document> filter, MutableDocument queryDocument) {
		MutableDocument filterEntry = new SimpleDocument();
		filter.add(filterEntry);
		MutableDocument term = new SimpleDocument();
		filterEntry.put("term", term);
		Serializable valid = (Serializable) queryElement.getValidValue();
		if(!(valid instanceof String) || valid == null) {
			term.put((queryElement).getKey(), valid);
		}else {
			String validString = (String) valid;
			if(validString.length() > MAX_EXPLICIT_STRING_SIZE) { //if the string would be broken when saving, use the hash code
				term.put((queryElement).getKey(), CODED_PREFIX + validString.hashCode());
				return true;
			}else if(validString.startsWith(CODED_PREFIX)) { //if the string is coded, adjust it as such
				term.put((queryElement).getKey(), CODED_PREFIX + valid);
			}else {
				term.put((queryElement).getKey(), valid);
			}
		}
		return false;
	}

	/**
	 * Index names are the top-level keys of the _mapping response; any failure, 404 included,
	 * throws.
	 */
	@Override
	public Set<String> getContainers() throws StorageException {
		Document mapping = process(new Request("_mapping"), false);
		return mapping.getKeys();
	}

	/**
	 * Order matters: load cached mappings, encode the document, collect keys whose values are
	 * neither primitive per ObjectToolkit nor documents, push keyword mappings for them, then
	 * index. Without an ID the request path has no ID segment; with one, the document is written
	 * under that ID.
	 */
	@Override
	public void store(String container, Document doc) throws StorageException {
		getInitialMappings(container);
		Set<String> toMap = new HashSet<>();
		Document toStore = convertToSaveable(doc);
		for(String key : toStore.getKeys()) {
			if(!key.equals(STRING_CACHE_KEY)) {
				Object value = toStore.get(key);
				if(!ObjectToolkit.isPrimitive(value) && !(value instanceof Document)) {
					toMap.add(key);
				}
			}
		}
		validateMappings(container, toMap);
		String id = doc.getID();
		if(id == null) {
		    process(new Request(toStore, container, ELASTIC_DOCUMENT_TYPE), false);
		}else {
		    process(new Request(toStore, container, ELASTIC_DOCUMENT_TYPE, id), false);
		}
	}

	/**
	 * Each document adds an index control line and a source line to the bulk payload. Documents
	 * without an ID get a random one so the duplicate check and the _id line cover all of them. A
	 * repeated ID throws IllegalArgumentException, but parts already sent stay stored. Mappings
	 * collected so far, including those of the entry that starts the next payload, are pushed
	 * before each send, so fields are mapped before their documents are indexed.
	 */
	@Override
	public void store(String container, List<? extends Document> docs) throws StorageException {
		getInitialMappings(container);
		Set<String> toMap = new HashSet<>();
		Set<String> takenIDs = new HashSet<>();
		String payload = "";
		int bulkIndex = 0;
		for(Document doc : docs) {
            String id = doc.getID();
            if(id == null) {
                id = StringToolkit.generateRandomID();
                doc = new SimpleDocument(id, doc);
            }
			if(takenIDs.contains(id)) {
				throw new IllegalArgumentException("Double ID");
			}
			Document toStore = convertToSaveable(doc);
			for(String key : toStore.getKeys()) {
				if(!key.equals(STRING_CACHE_KEY)) {
					Object value = toStore.get(key);
					if(!ObjectToolkit.isPrimitive(value) && !(value instanceof Document)) {
						toMap.add(key);
					}
				}
			}
			//build bulk
			SimpleDocument controlDocument = new SimpleDocument();
			SimpleDocument createDocument = new SimpleDocument();
			// The index action overwrites a document whose ID already exists. Rejections surface
			// through the errors flag in processBulk.
			controlDocument.put("index", createDocument);
			createDocument.put("_index", container);
			createDocument.put("_type", ELASTIC_DOCUMENT_TYPE);
			String documentID = toStore.getID();
			if(documentID != null) {
				createDocument.put("_id", documentID);
			}
			String payloadAddition = "";
			// Newlines are stripped because the bulk format separates action and source lines by
			// newline, so each JSON must fit on one line.
			payloadAddition += JSONConverter.getJSON(controlDocument, true).replace("\n", "");
			payloadAddition += "\n";
			payloadAddition += JSONConverter.getJSON(toStore, true).replace("\n", "");
			payloadAddition += "\n";
			takenIDs.add(id);
			// E.g. a payload of 1,000,000 characters plus an entry of 60,000 reaches 1,048,576, so
			// the payload is sent and the entry starts the next one. If the payload is still
			// empty, the oversized entry is sent alone.
			if(payload.length() + payloadAddition.length() >= MAX_BULK_PAYLOAD_LENGTH) {
				validateMappings(container, toMap);
				toMap.clear();
				if(payload.isEmpty()) {
					processBulk(payloadAddition, bulkIndex++);
				}else {
					processBulk(payload, bulkIndex++);
					payload = payloadAddition;
				}
			}else {
				payload += payloadAddition;
			}
		}
		// An empty docs list sends nothing; it only loads the mapping cache.
		if(!payload.isEmpty()) {
			validateMappings(container, toMap);
			processBulk(payload, bulkIndex);
		}
	}

	/**
	 * Posts the NDJSON to _bulk and parses the reply; a reply without an errors flag counts as
	 * failed, since the default is true. The index only labels the message. A StorageException
	 * passes through as is, while any other exception, parse failures included, is wrapped.
	 */
	private void processBulk(String payload, int index) throws StorageException {
		StringRequest request = new StringRequest(RequestAction.POST, ListToolkit.convertToList("_bulk"), payload, "application/x-ndjson");
		try {
			String json = this.client.process(request);
			Document result = JSONConverter.getDocument(json);
			if(result.tryGetBoolean(true, "errors")) {
				throw new StorageException("There were errors in the bulk action number " + index + ", see result for details:\n" + json, this, null);
			}
		}catch(StorageException e) {
			throw e;
		}catch(Exception e) {
			throw new StorageException("Bulk storage failed on bulk action number " + index + ": " + e.getMessage(), this, e);
		}
	}

	private synchronized void validateMappings(String container, Set<String> toMap) {
		//don't check unchanged or already set mappings
		toMap = addToMapping(container, toMap);
		if(toMap == null || toMap.isEmpty()) {
			return;
		//build mapping for new and updated keys
		}else {
			SimpleDocument mappingDocument = new SimpleDocument();
			SimpleDocument mappingProperties = new SimpleDocument();
			mappingDocument.put("properties", mappingProperties);
			for(String keyToMap : toMap) {
				SimpleDocument singleProperty = new SimpleDocument();
				singleProperty.put("type", "keyword");
				singleProperty.put("index", true);
				mappingProperties.put(keyToMap, singleProperty);
			}

			// Any failure is only logged, so storing goes on even when the mapping was not
			// applied.
			try {
				validateIndexExistence(container);
				Request mappingRequest = new Request(RequestAction.PUT, mappingDocument, container, ELASTIC_DOCUMENT_TYPE, "_mapping");
				process(mappingRequest, false);
			}catch(Exception e) {
				log.error("Could not build string mappings in elasticsearch. This means that strings can't be searched for properly!", e);
			}
		}
	}

	/**
	 * For a cached container, returns null when the given set equals the cache. Otherwise it
	 * merges the set into the cached set and returns that live cached set, so all cached keys are
	 * mapped again. Cache {a} with {b} becomes {a,b} and returns {a,b}; with {a} it returns null;
	 * with an empty set it returns {a}. For an unknown container it caches a copy and returns the
	 * given set.
	 */
	private synchronized Set<String> addToMapping(String container, Set<String> map) {
		Set<String> toUpdate;
		if(this.mapped.containsKey(container)) {
			toUpdate = this.mapped.get(container);
			if((toUpdate).equals(map)) {
				toUpdate = null;
			}else{
				toUpdate.addAll(map);
			}
		}else {
			// A copy of the caller's set becomes the cache entry.
			this.mapped.put(container, new HashSet<>(map));
			toUpdate = map;
		}
		return toUpdate;
	}

	@Override
	public void delete(String container, String documentId) throws StorageException {
		// A 404 is ignored, so deleting a missing document or index does nothing.
		process(new Request(RequestAction.DELETE, container, ELASTIC_DOCUMENT_TYPE, documentId), true);
	}

	@Override
	public void delete(String container, String... ids) throws StorageException {
		// IDs without content per StringToolkit.hasContent are skipped. The others become single
		// delete lines, batched by the same size rule as the bulk store; if no ID is left, no
		// request is sent.
		String payload = "";
		int bulkIndex = 0;
		for(String id : (ids)) {
			if(StringToolkit.hasContent(id)) {
				//build bulk
				SimpleDocument deletionDocument = new SimpleDocument();
				SimpleDocument deleteDocument = new SimpleDocument();
				deletionDocument.put("delete", deleteDocument);
				deleteDocument.put("_index", container);
				deleteDocument.put("_type", ELASTIC_DOCUMENT_TYPE);
				deleteDocument.put("_id", id);
				String payloadAddition = JSONConverter.getJSON(deletionDocument, true).replace("\n", "");
				payloadAddition += "\n";

				if(payload.length() + payloadAddition.length() >= MAX_BULK_PAYLOAD_LENGTH) {
					if(payload.isEmpty()) {
						processBulk(payloadAddition, bulkIndex++);
					}else {
						processBulk(payload, bulkIndex++);
						payload = payloadAddition;
					}
				}else {
					payload += payloadAddition;
				}
			}
		}
		if(!payload.isEmpty()) {
			processBulk(payload, bulkIndex);
		}
	}

	@Override
	public void deleteByQuery(String container, QueryElement... query) throws StorageException {
		SimpleDocument q = new SimpleDocument();
		// No skip or take is set, and an empty query deletes every document via match_all. When
		// hashed strings were used there is no local recheck here; only a warning is logged before
		// the deletion runs.
		boolean checkAfterwards = buildQuery(q, -1, -1, query);
		if(checkAfterwards) {
			log.warn("Query {} might delete more than desired in {}. Better check!", q, container);
		}
		Request request = new Request(q, container, "_delete_by_query");
		process(request, true);
	}

	@Override
	public List<Document> getDocuments(String container, int skip, int take, QueryElement... query) throws StorageException {
		// A negative take fills the rest of the result window, e.g. skip 200 gives take 9800, so
		// from plus size stays at 10,000.
		if(take < 0) {
			take = MAX_RESULT_WINDOW - Math.max(skip, 0);
		}
		SimpleDocument q = new SimpleDocument();
		boolean checkAfterwards = buildQuery(q, skip, take, query);
		if(checkAfterwards) {
			// skip and take are applied locally after the recheck, so the search starts at the first hit.
			q.put("from", 0);
			// E.g. skip 5 and take 10 fetch the first 15 hits. Hits dropped by the recheck are not
			// replaced, so fewer than take documents can come back.
			q.put("size", Math.max(skip, 0) + take);
		}
		Request request = new Request(q, container, ELASTIC_DOCUMENT_TYPE, "_search");
		// Searches for more than 1000 hits are marked as long-running.
		request.setMightTakeLonger(take > 1000);
		Document response = process(request, true);
		List<Document> result = new ArrayList<>();
		if(response == null) { //if the index wasn't found, return the empty list.
			return result;
		}else if(checkAfterwards) {
			//load up all string checks (invalid keys were already omitted in the buildQuery step)
			List<QueryElement> stringChecks = new ArrayList<>(query.length);
			for(QueryElement element : query) {
				if(element instanceof SingleElementQuery || element instanceof ElementSetQuery) {
					stringChecks.add(element);
				}
			}
			QueryElement[] onlyStringChecks = new QueryElement[stringChecks.size()];
			onlyStringChecks = stringChecks.toArray(onlyStringChecks);
			//the actual loop
			List<MutableDocument> resultList = response.getDocumentList("hits", "hits");
			for(Document doc : resultList) {
			    Document found = new SimpleDocument(doc.tryGetString(null, "_id"), doc.tryGetDocument(DocumentToolkit.NULL, "_source"));
				found = convertFromSaveable(found);
				// The hit is decoded first, so matchesAll sees the original long strings instead
				// of their hashes, and only set and single-value elements are checked.
				if(matchesAll(found, onlyStringChecks)) {
					// skip counts only hits that pass the check; once take reaches zero the loop
					// returns early.
					if(skip > 0) {
						skip--;
					}else if(take > 0) {
						result.add(found);
						take --;
					}else {
						return result;
					}
				}
			}
			return result;
		}else {
			// Without hashed values Elasticsearch has already applied from and size, so all hits
			// are returned in order.
			List<MutableDocument> resultList = response.getDocumentList("hits", "hits");
			for(Document doc : resultList) {
			    Document found = new SimpleDocument(doc.tryGetString(null, "_id"), doc.tryGetDocument(DocumentToolkit.NULL, "_source"));
				found = convertFromSaveable(found);
				result.add(found);
			}
			return result;
		}
	}

	@Override
	public void deleteContainer(String container) throws StorageException {
		// A blank name sends no request, and a missing index (404) is ignored.
		if(StringToolkit.hasContent(container)) {
			Request request = new Request(RequestAction.DELETE, container);
			request.setMightTakeLonger(true);
			process(request, true);
		}
	}

	@Override
	public void deleteEverything() throws StorageException {
		// Indices are deleted one at a time; a failure stops the loop and leaves later indices in
		// place.
		for(String container : this.getContainers()) {
			this.deleteContainer(container);
		}
	}

	private synchronized void validateIndexExistence(String container) {
		// Tries to create the index with default settings; any failure, such as an existing index,
		// is only logged at debug level. After a successful creation it pauses via
		// TimeToolkit.sleep(20_000), and because the method is synchronized on this storage, other
		// synchronized mapping work waits too.
		try {
			Request indexCreationRequest = new Request(RequestAction.PUT, DocumentToolkit.NULL, container); //uses the default configuration of elasticsearch
			indexCreationRequest.setMightTakeLonger(true);
			this.client.process(indexCreationRequest);
			TimeToolkit.sleep(20_000);
		}catch(Exception e) {
			log.debug("Index creation at elasticsearch for {} failed. This is probably just because that index already exists.", container, e);
		}
	}

	public static Document convertToSaveable(Document convertMe) {
		// The store is attached only when at least one long string was found. E.g. {text: 3000
		// chars, tag: "_x", n: 3} becomes {text: "_"+hash, tag: "__x", n: 3, metadata_strings:
		// {text: 3000 chars}}.
		SimpleDocument stringStore = new SimpleDocument();
		MutableDocument doc = convertToSaveable(convertMe, stringStore);
		if(stringStore.getKeys().size() > 0) {
			doc.put(STRING_CACHE_KEY, stringStore);
		}
		return doc;
	}

	private static MutableDocument convertToSaveable(Document convertMe, MutableDocument stringStore) {
		// Drops the metadata_id key. Nested documents get their own inner store, added under the
		// same key only when non-empty, so the store mirrors the document's shape. Values that are
		// neither strings nor documents pass unchanged.
		MutableDocument result = new SimpleDocument(convertMe.getID());
		for(String key : convertMe.getKeys()) {
			if("metadata_id".equals(key)) {
				continue;
			}
			Serializable o = convertMe.get(key);
			if(o == null) {
				result.put(key, null);
			}else if (o instanceof String s) {
			    if(s.length() > MAX_EXPLICIT_STRING_SIZE) {
					stringStore.put(key, o);
					result.put(key, CODED_PREFIX + o.hashCode());
				}else if(s.startsWith(CODED_PREFIX)) {
					result.put(key, CODED_PREFIX + s);
				}else {
					result.put(key, s);
				}
			}else if(o instanceof Document) {
				MutableDocument innerStore = new SimpleDocument();
				result.put(key, convertToSaveable((Document) o, innerStore));
				if(innerStore.getKeys().size() > 0) {
					stringStore.put(key, innerStore);
				}
			}else {
				result.put(key, o);
			}
		}
		return result;
	}

	public static Document convertFromSaveable(Document convertMe) {
		// A document without a string store decodes with a null store, which only matters if a
		// coded value is present.
		Document stringStore = convertMe.tryGetDocument(DocumentToolkit.NULL, STRING_CACHE_KEY);
		return convertFromSaveable(convertMe, stringStore);
	}

	private static Document convertFromSaveable(Document convertMe, Document stringStore) {
		// STRING_CACHE_KEY is dropped at every level. "__x" becomes "_x"; any other value starting
		// with "_" is replaced by the store's string under the same key. A missing entry throws
		// IllegalArgumentException, and so does a null store, through the caught
		// NullPointerException. Nested documents decode with the sub-store at the same key, or
		// null.
		MutableDocument result = new SimpleDocument(convertMe.getID());
		for(String key : convertMe.getKeys()) {
			Serializable o = convertMe.get(key);
			if(!key.equals(STRING_CACHE_KEY)) { //omit string cache because that one doesn't need to be saved outside of the persister
				if(o == null) {
					result.put(key, null);
				}else if (o instanceof String s) {
				    if(s.startsWith(CODED_PREFIX)) {
				        if(s.startsWith(CODED_PREFIX + CODED_PREFIX)) { //escaped string that originally started with the coded prefix
                            result.put(key, s.substring(1));
                        } else {
                            try {
                                result.put(key, stringStore.getString(key));
                            } catch (DocumentEntryException e) {
                                throw new IllegalArgumentException("The given document to convert had a coded string, but the original one wasn't in the string store.", e);
                            } catch (NullPointerException e) {
                                throw new IllegalArgumentException("There was no string store for key " + key + " in " + convertMe, e);
                            }
                        }
					}else {
						result.put(key, s);
					}
				}else if(o instanceof Document) {
					Document innerStore;
					if(stringStore == null) {
						innerStore = null;
					}else {
						innerStore = stringStore.tryGetDocument(DocumentToolkit.NULL, key);
					}
					result.put(key, convertFromSaveable((Document) o, innerStore));
				}else {
					result.put(key, o);
				}
			}
		}
		return result;
	}
}
