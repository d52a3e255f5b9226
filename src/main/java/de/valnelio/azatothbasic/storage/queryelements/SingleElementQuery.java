/*
 * Describes a filter that accepts a document field only when it equals one given value, and
 * converts it to and from a Document that holds the queryType tag, key and value.
 */
package de.valnelio.azatothbasic.storage.queryelements;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.Serializable;

@SuppressWarnings("unused")
public class SingleElementQuery implements QueryElement {
	public static final String QUERY_TYPE = "SingleElement";
	private static final String KEY_KEY = "key";
	private static final String KEY_VALUE = "value";
	
	private String key;
	private Object validValue;
	
	public SingleElementQuery(String key, Object validValue) {
		this.key = key;
		this.validValue = validValue;
	}
	
	public SingleElementQuery(Document document) throws DocumentEntryException {
		if (!QUERY_TYPE.equals(document.tryGetString("", "queryType"))) {
			throw new IllegalArgumentException("Wrong query type");
		}
		
		this.key = document.getString(KEY_KEY);
		// Read with the untyped get, so the value keeps whatever type the document returns for it.
		this.validValue = document.get(KEY_VALUE);
	}
	
	public String getKey() {
		return this.key;
	}
	
	public Object getValidValue() {
		return this.validValue;
	}
	
	@Override
	public String toString() {
		return "Single element query on key " + this.key + " accepting " + StringToolkit.toString(this.validValue);
	}
	
	@Override
	public Document toDocument() {
		SimpleDocument doc = new SimpleDocument();
		doc.put("queryType", QUERY_TYPE);
		doc.put(KEY_KEY, this.key);
		// The value must be Serializable. Any other object makes this cast throw
		// ClassCastException, so a query that will be stored needs a serializable value.
		doc.put(KEY_VALUE, (Serializable) this.validValue);
		return doc;
	}
}
