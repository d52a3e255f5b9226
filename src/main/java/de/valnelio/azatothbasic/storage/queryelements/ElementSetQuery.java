package de.valnelio.azatothbasic.storage.queryelements;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.exceptions.enums.DocumentEntryExceptionType;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class ElementSetQuery implements QueryElement {
	public static final String QUERY_TYPE = "ElementSet";
	private static final String KEY_KEY = "key";
	private static final String KEY_VALUES = "values";
	
	private String key;
	private Set<Object> validValues;
	
	/**
	 * Keeps the caller's set itself, and getValidValues returns that same set, so later changes to
	 * it change this query.
	 */
	public ElementSetQuery(String key, Set<Object> validValues) {
		this.key = key;
		this.validValues = validValues;
	}
	
	public ElementSetQuery(Document document) throws DocumentEntryException {
		if (!QUERY_TYPE.equals(document.tryGetString("", "queryType"))) {
			throw new IllegalArgumentException("Wrong query type");
		}
		
		this.key = document.getString(KEY_KEY);
		
		// The decoded object only has to be iterable, and a list holding the same value twice
		// yields one set entry. Anything else is reported as an illegal entry under the values
		// key.
		Object o = ObjectToolkit.deserialize(document.getString(KEY_VALUES));
		if (o instanceof Iterable<?>) {
			Iterable<?> iterable = (Iterable<?>) o;
			this.validValues = new HashSet<>();
			for (Object object : iterable) {
				this.validValues.add(object);
			}
		} else {
			throw new DocumentEntryException("This isn't an encoded object iterable", document.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, KEY_VALUES);
		}
	}
	
	public String getKey() {
		return this.key;
	}
	
	public Set<Object> getValidValues() {
		return this.validValues;
	}
	
	@Override
	public String toString() {
		List<String> strings = new ArrayList<>();
		// Values appear in the set's iteration order and are joined with semicolons.
		for (Object o : this.validValues) {
			strings.add(StringToolkit.toString(o));
		}
		
		String result;
		result = "Element set query accepting one of the values ";
		result += ListToolkit.convertToString(strings, ";");
		result += " in the field" + this.key + ".";
		
		return result;
	}
	
	@Override
	public Document toDocument() {
		SimpleDocument doc = new SimpleDocument();
		doc.put("queryType", QUERY_TYPE);
		doc.put(KEY_KEY, this.key);
		doc.put(KEY_VALUES, ObjectToolkit.serializeToString(this.validValues));
		return doc;
	}
}
