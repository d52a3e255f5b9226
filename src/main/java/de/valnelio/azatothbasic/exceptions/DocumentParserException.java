package de.valnelio.azatothbasic.exceptions;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

/**
 * Shall be used in cases where messages gathered in calculation processes
 * should be brought to the front end.
 */
public class DocumentParserException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -1332259579510926707L;

	public DocumentParserException(String message) {
		super(message);
	}

	/**
	 * Creates a document with all the information to be used in a front end
	 */
	public Document getAsDocument() {
		// The document always carries exactly one message, so the count is the fixed string "1"
		// and the message key uses index 1.
		MutableDocument doc = new SimpleDocument();
		doc.put("message count", "1");
		doc.put("message 1", this.getMessage());

		return doc;
	}
}
