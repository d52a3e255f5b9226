package de.valnelio.azatothbasic.storage;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * An exception that is thrown when a storing operation has failed.
 */
public class StorageException extends BasicException {
	private static final long serialVersionUID = 3157050330537708739L;
	/**
	 * Both fields are stored as given. The source is not checked for null, and inner may be null.
	 */
	private Storage source;
	private Exception inner;
	
	/**
	 * Creates a new storage exception with the given text. An optional or nesting exception can be set.
	 * @param message The textual exception message.
	 * @param source The storage that has caused this exception.
	 * @param inner An exception or null, in the case that an exception causes this exception.
	 */
	public StorageException(String message, Storage source, Exception inner) {
		// Only the message reaches the superclass; the inner exception is read through getInner.
		super(message);
		this.source = source;
		this.inner = inner;
	}
	
	/**
	 * Gets the storage that has caused and thrown this exception.
	 * @return The shared storage instance.
	 */
	public Storage getSource() { return source; }
	
	/**
	 * Gets the nested exception wrapped in this one. 
	 * @return The nested exception or null.
	 */
	public Exception getInner() { return inner; }
}
