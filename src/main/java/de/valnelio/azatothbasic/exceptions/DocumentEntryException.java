package de.valnelio.azatothbasic.exceptions;

import de.valnelio.azatothbasic.exceptions.enums.DocumentEntryExceptionType;

import java.io.Serializable;

/**
 * Thrown if a specific entry in a document could not be accessed
 */
public class DocumentEntryException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -8024759509596356237L;

	private String documentId;

	private DocumentEntryExceptionType type;

	/**
	 * Holds the varargs array as it was passed; with no key arguments it is an empty array.
	 */
	private Object[] key;

	/**
	 * Creates a new DocumentEntryException that is thrown if a specified key
	 * could not be found in the given document ID
	 * 
	 * @param documentId
	 *            The ID of the document
	 * @param key
	 *            The key that is affected
	 */
	public DocumentEntryException(String err, String documentId, DocumentEntryExceptionType type, Serializable... key) {
		// err becomes the exception message, while documentId and type are kept for callers to
		// inspect.
		super(err);
		this.documentId = documentId;
		this.type = type;
		this.key = key;
	}

	public String getDocumentId() {
		return documentId;
	}

	public DocumentEntryExceptionType getType() {
		return type;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller are visible here.
	 */
	public Object[] getKey() {
		return key;
	}

}
