package de.valnelio.azatothbasic.storage;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.storage.queryelements.DoubleRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.ElementSetQuery;
import de.valnelio.azatothbasic.storage.queryelements.LongRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.OrderDirection;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.storage.queryelements.SingleElementQuery;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for storages. Silent method implementations are solved by the use of logger.
 */
public abstract class SilentStorageBase implements Storage {
	private Logger log;
	private Severity severity;
	
	/**
	 * Creates a new base class for storages. The given logger will be used with the given severity.
	 * The silent methods of a storage will log messages to the given logger.
	 * @param log The logger to print error messages to. If a null is given, a default logger will be used.
	 * @param severity The severity to log the messages with.
	 */
	protected SilentStorageBase(Logger log, Severity severity) {
		// A null logger falls back to one named after this class.
		if(log == null)
			this.log = LoggerFactory.getLogger(SilentStorageBase.class);
		else this.log = log;
		// Severity must not be null: the switch in log throws NullPointerException on a null enum
		// value.
		this.severity = severity;
	}
	
	private void log(String text, Object... arguments) {
		// A severity value not listed below writes nothing at all.
		switch(severity) {
		case DEBUG:
			log.debug(text, arguments);
			break;
		case INFO:
			log.info(text, arguments);
			break;
		case WARN:
			log.warn(text, arguments);
			break;
		case ERROR:
			log.error(text, arguments);
		}
	}
	
	@Override
	public void silentStore(String container, Document doc) {
		try {
			store(container, doc);
		} catch (StorageException e) {
			// The exception goes after the placeholder arguments, so it is passed to the logger as
			// an extra trailing argument.
			log("store of {} to container {} failed.", doc, container, e);
		}
	}

	@Override
	public Document silentGet(String container, String documentId) {
		try {
			return get(container, documentId);
		} catch (StorageException e) {
			log("Could not retrieve document with id {} from container {}.", documentId, container, e);
			// A failure returns the same null as a missing document, so callers cannot tell the
			// two apart.
			return null;
		}
	}

	@Override
	public List<Document> silentGet(String container, String... ids) {
		try {
			return get(container, ids);
		} catch (StorageException e) {
			log("Could not retrieve several documents from container {}.", container, e);
			// Each failure returns a new empty list instead of propagating the error.
			return new ArrayList<>(0);
		}
	}

	@Override
	public void silentDelete(String container, String documentId) {
		try {
			this.delete(container, documentId);
		} catch (StorageException e) {
			log("Could not delete document with id {} from container {}.", documentId, container, e);
		}
	}

	@Override
	public void silentDelete(String container, String... ids) {
		try {
			this.delete(container, ids);
		} catch (StorageException e) {
			log("Could not delete several documents from container {}", container, e);
		}
	}

	@Override
	public void silentDeleteByQuery(String container, QueryElement... query) {
		try {
			this.deleteByQuery(container, query);
		} catch (StorageException e) {
			log("Could not delete several documents from container {}.", container, e);
		}
	}

	@Override
	public List<Document> silentGetDocuments(String container, int skip, int take, QueryElement... query) {
		try {
			return this.getDocuments(container, skip, take, query);
		} catch (StorageException e) {
			log("Could not retrieve several documents from container {}.", container, e);
			return new ArrayList<>(0);
		}
	}

	@Override
	public Set<String> silentGetContainers() {
		try {
			return this.getContainers();
		} catch (StorageException e) {
			log("Could not read containers.", e);
			return new HashSet<>();
		}
	}
	
	/**
	 * An empty query matches every document; evaluation stops at the first element that does not
	 * match.
	 */
	protected boolean matchesAll(Document doc, QueryElement... query) {
		for(QueryElement q : query) if(!matches(doc, q)) return false;
		return true;
	}
	
	/**
	 * Unknown query types never match, so one unknown element excludes every document. An
	 * OrderQuery always matches, because ordering never filters.
	 */
	protected boolean matches(Document doc, QueryElement query) {
		//Consider using the visitor or strategy pattern here.
		if(query instanceof DoubleRangeQuery) return matches(doc, (DoubleRangeQuery)query);
		if(query instanceof ElementSetQuery) return matches(doc, (ElementSetQuery)query);
		if(query instanceof LongRangeQuery) return matches(doc, (LongRangeQuery)query);
		if(query instanceof OrderQuery) return true; //Order query is not handled in this method.
		if(query instanceof SingleElementQuery) return matches(doc, (SingleElementQuery)query);
		//A query that does not match for any type will not return any document.
		return false;
	}
	
	/**
	 * Both bounds are inclusive: min 1.0 and max 2.0 match 1.0, 1.5 and 2.0. A value that cannot
	 * be read as double counts as no match. A NaN value never matches, and min greater than max
	 * matches nothing.
	 */
	private boolean matches(Document doc, DoubleRangeQuery query) {
		String key = query.getKey();
		if(doc.has(key)) {
			double min = query.getMin();
			double max = query.getMax();
			try {
				double actual = doc.getDouble(key);
				return min <= actual && actual <= max;
			} catch (DocumentEntryException e) {
				return false;
			} 
		} return false; //A document without a key in a range query does not match. 
	}
	
	/**
	 * Inclusive bounds as in the double case: min 5 and max 5 match only 5. Unreadable values do
	 * not match.
	 */
	private boolean matches(Document doc, LongRangeQuery query) {
		String key = query.getKey();
		if(doc.has(key)) {
			long min = query.getMin();
			long max = query.getMax();
			try {
				long actual = doc.getLong(key);
				return min <= actual && actual <= max;
			} catch (DocumentEntryException e) {
				return false;
			} 
		} return false; //A document without a key in a range query does not match. 
	}
	
	/**
	 * A missing key is treated as the value null, so a set containing null also admits documents
	 * without the key.
	 */
	private boolean matches(Document doc, ElementSetQuery query) {
		String key = query.getKey();
		Set<Object> valid = query.getValidValues();
		if(doc.has(key)) {
			return valid.contains(doc.get(key)); //If the key is present, we must find the actual value in order to get true.
		} return valid.contains(null); //If the key isn't present, we though need to find the null value in order to get true.
	}
	
	/**
	 * A missing key matches only when the wanted value is null; a present key is compared with
	 * ObjectToolkit.equals.
	 */
	private boolean matches(Document doc, SingleElementQuery query) {
		String key = query.getKey();
		Object valid = query.getValidValue();
		if(!doc.has(key)) {
			if(valid == null) return true; //A missing key matches only a null value.
			return false;
		}
		return ObjectToolkit.equals(doc.get(key), valid);
	}
	
	/**
	 * Compares two documents against each other. Only the first ordering query is taken into account.
	 * @param first The first document to compare.
	 * @param second The second document to compare.
	 * @param queries The ordering queries to compare the documents with. The collection must be empty or only contain ordering queries. 
	 * @return 0 if both documents are equal in the sense of the queries. A negative value if the first document is smaller than the second and a positive value in the opposite case.
	 */
	protected int compareDocuments(Document first, Document second, List<OrderQuery> queries) {
		// Every path through the loop body returns, so only the first query decides the order. An
		// empty list yields 0.
		for(OrderQuery query : queries) {
			String key = query.getKey();
			OrderDirection direction = query.getDirection();
			// UNSPECIFIED ends the comparison with 0 even when later queries follow.
			if(direction == OrderDirection.UNSPECIFIED) return 0; //Unspecified documents do never differ.
			Object firstValue = null;
			Object secondValue = null;
			if(first.has(key)) firstValue = first.get(key);
			if(second.has(key)) secondValue = second.get(key);
			//There is no exception thrown if getting the property is not possible; missing values are compared as null.
			int comparisonValue = ObjectToolkit.compare(firstValue, secondValue);
			// Any direction other than DESCENDING sorts ascending.
			switch(query.getDirection()) {
			case DESCENDING:
				return -comparisonValue;
			default:
				return comparisonValue;
			}
		}
		return 0;
	}

}
