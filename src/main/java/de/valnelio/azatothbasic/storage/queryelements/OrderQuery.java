/*
 * Describes sorting results by one document field in a given direction, and converts it to and
 * from a Document that holds the queryType tag, key and direction.
 */
package de.valnelio.azatothbasic.storage.queryelements;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.QueryElement;

public class OrderQuery implements QueryElement {
	public static final String QUERY_TYPE = "Order";
	private static final String KEY_KEY = "key";
	private static final String KEY_DIRECTION = "direction";
	
	private String key;
	private OrderDirection direction;
	
	public OrderQuery(String key, OrderDirection direction) {
		this.key = key;
		this.direction = direction;
	}
	
	public OrderQuery(Document document) throws DocumentEntryException {
		if (!QUERY_TYPE.equals(document.tryGetString("", "queryType"))) {
			throw new IllegalArgumentException("Wrong query type");
		}
		
		this.key = document.getString(KEY_KEY);
		// The direction is stored by constant name, so a stored value must exactly match
		// ASCENDING, DESCENDING or UNSPECIFIED, or valueOf throws IllegalArgumentException.
		this.direction = OrderDirection.valueOf(document.getString(KEY_DIRECTION));
	}
	
	public String getKey() {
		return this.key;
	}
	
	public OrderDirection getDirection() {
		return this.direction;
	}
	
	@Override
	public String toString() {
		String result;
		result = "Query to order by " + this.key;
		
		switch (this.direction) {
		case ASCENDING:
			result += " ascending.";
			break;
		case DESCENDING:
			result += " descending.";
			break;
		default:
			result += " without specified order.";
			break;
		}
		
		return result;
	}
	
	@Override
	public Document toDocument() {
		SimpleDocument doc = new SimpleDocument();
		doc.put("queryType", QUERY_TYPE);
		doc.put(KEY_KEY, this.key);
		// The enum's toString gives the constant name, which is what the Document constructor
		// passes to valueOf.
		doc.put(KEY_DIRECTION, this.direction.toString());
		return doc;
	}
}
