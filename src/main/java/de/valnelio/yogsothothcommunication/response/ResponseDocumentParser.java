package de.valnelio.yogsothothcommunication.response;

import de.valnelio.azatothbasic.document.Document;

/**
 * A parser responsible for parsing structured data received from servers as responses to {@link de.valnelio.yogsothothcommunication.request.Request}s.
 */
public interface ResponseDocumentParser {

	/**
	 * Parses the string from the given document.
	 *
	 * @param data the data to parse
	 * @return the parsed string
	 */
	String parseString(Document data);
	
}
