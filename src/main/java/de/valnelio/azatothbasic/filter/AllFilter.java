package de.valnelio.azatothbasic.filter;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentFilter;

/**
 * A filter that accepts all elements except null
 */
public class AllFilter implements DocumentFilter {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -7566523286606055703L;

	@Override
	public boolean accept(Document doc) {
		// Null is the only rejected input; any non-null document passes, whatever its content.
		if(doc != null){
			return true;
		}
		
		return false;
	}

}
