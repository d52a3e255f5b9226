package de.valnelio.azatothbasic.exceptions.enums;

/**
 * The reason why a document entry is incorrect
 */
public enum DocumentEntryExceptionType {

	/**
	 * The entry is not present in the document at all.
	 */
	ENTRY_NOT_SET,

	/**
	 * The entry was set, but it is illegal in the context of the target class
	 */
	ILLEGAL_ENTRY;
}
