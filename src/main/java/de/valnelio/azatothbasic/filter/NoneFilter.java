/*
 * Rejects every document, including null. FilterFactory returns one shared instance whenever a
 * configured filter cannot be built.
 */
package de.valnelio.azatothbasic.filter;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentFilter;

/**
 * A filter that accepts no elements
 */
public class NoneFilter implements DocumentFilter {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -1691536464479723084L;

	@Override
	public boolean accept(Document doc) {
		return false;
	}

}
