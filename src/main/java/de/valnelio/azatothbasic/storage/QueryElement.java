package de.valnelio.azatothbasic.storage;

import de.valnelio.azatothbasic.document.Document;

/**
 * Queries can be used to narrow results from a document query. Each query element represents a part of the whole query.
 */
public interface QueryElement {
	/**
	 * The key where each query element has to store it's query type.
	 */
	String KEY_QUERY_ELEMENT_TYPE = "queryType";
	
	/**
	 * Gets a document with the raw query information included.
	 * @return A document representing the query.
	 */
	Document toDocument();
}
