package de.valnelio.azatothbasic.storage.queryelements;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;

public class DoubleRangeQuery implements QueryElement {
	public static final String QUERY_TYPE = "DoubleRanged";
	private static final String KEY_KEY = "key";
	private static final String KEY_MIN = "min";
	private static final String KEY_MAX = "max";
	
	private String key;
	private double min;
	private double max;
	
	public DoubleRangeQuery(String key, double min, double max) {
		this.key = key;
		this.min = min;
		this.max = max;
	}
	
	/**
	 * A document whose queryType entry is not this class's tag is rejected with
	 * IllegalArgumentException before any field is read.
	 */
	public DoubleRangeQuery(Document document) throws DocumentEntryException {
		if (!QUERY_TYPE.equals(document.tryGetString("", "queryType"))) {
			throw new IllegalArgumentException("Wrong query type");
		}
		
		this.key = document.getString(KEY_KEY);
		this.min = document.getDouble(KEY_MIN);
		this.max = document.getDouble(KEY_MAX);
	}
	
	public String getKey() {
		return this.key;
	}
	
	public double getMin() {
		return this.min;
	}
	
	public double getMax() {
		return this.max;
	}
	
	@Override
	public String toString() {
		return "Double range query " + min + " <= " + this.key + " <= " + this.max; 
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
