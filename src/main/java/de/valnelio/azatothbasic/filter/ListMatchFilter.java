package de.valnelio.azatothbasic.filter;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentFilter;

import java.util.List;

/**
 * Checks the given key against its fitting in the values. The comparison uses
 * equals internally, type matching and other restrictions have to be checked in
 * parsing, not inside the filter.
 */
public class ListMatchFilter implements DocumentFilter {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 3279082686248875018L;

	private String key;
	private List<?> values;

	public ListMatchFilter(String key, List<?> values) {
		this.key = key;
		this.values = values;
	}

	@Override
	public boolean accept(Document doc) {
		Object value = doc.get(key);

		// The first equal entry accepts the document; an empty value list accepts nothing.
		for (Object v : values) {
			if (v == null && value == null) {
				return true;
			}

			// equals is called on the list entry, so the String "5" does not match the Integer 5.
			if (v != null && v.equals(value)) {
				return true;
			}
		}

		return false;
	}

}
