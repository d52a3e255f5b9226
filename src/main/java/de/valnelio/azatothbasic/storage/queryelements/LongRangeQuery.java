/*
 * Describes a filter on one document field whose long value lies between a lower and an upper
 * bound, and converts it to and from a Document with the queryType, key, min and max entries that
 * the Document constructor expects.
 */
package de.valnelio.azatothbasic.storage.queryelements;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;

public class LongRangeQuery implements QueryElement {
	public static final String QUERY_TYPE = "LongRanged";
	private static final String KEY_KEY = "key";
	private static final String KEY_MIN = "min";
	private static final String KEY_MAX = "max";
	
	private String key;
	private long min;
	private long max;
	
	public LongRangeQuery(String key, long min, long max) {
		this.key = key;
		this.min = min;
		this.max = max;
	}
	
	/**
	 * A document tagged with another query type fails with IllegalArgumentException before key,
	 * min or max are read.
	 */
	public LongRangeQuery(Document document) throws DocumentEntryException {
		if (!QUERY_TYPE.equals(document.tryGetString("", "queryType"))) {
			throw new IllegalArgumentException("Wrong query type");
		}
		
		this.key = document.getString(KEY_KEY);
		this.min = document.getLong(KEY_MIN);
		this.max = document.getLong(KEY_MAX);
	}
	
	public String getKey() {
		return this.key;
	}
	
	public long getMin() {
		return this.min;
	}
	
	public long getMax() {
		return this.max;
	}
	
	@Override
	public String toString() {
		// For key count, min 1 and max 10 this reads "Long range query 1 <= count <= 10".
		return "Long range query " + min + " <= " + this.key + " <= " + this.max; 
	}
	
	@Override
	public Document toDocument() {
		SimpleDocument doc = new SimpleDocument();
		doc.put("queryType", QUERY_TYPE);
		doc.put(KEY_KEY, this.key);
		doc.put(KEY_MAX, this.max);
		doc.put(KEY_MIN, this.min);
		return doc;
	}
}
