package de.valnelio.azatothbasic.process.communication;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * An exception that is thrown when delivery of a document failed in some way.
 */
public class DeliveryFailedException extends BasicException {
	private static final long serialVersionUID = -7117723986381882084L;
	/**
	 * The wrapped cause lives in this field and is read through getNestedException, not through
	 * the message passed to the superclass.
	 */
	private Throwable exception;
	
	/**
	 * Creates a new delivery failed exception and marks it with the given reason.
	 * @param reason A textual reason why delivery did not happen.
	 */
	public DeliveryFailedException(String reason) {
		super(reason);
		// Built from a reason alone, this exception wraps nothing, so getNestedException returns
		// null.
		exception = null;
	}
	
	/**
	 * Creates a new delivery failed exception and marks it with the given reason.
	 * This exception is wrapped around a nested exception.
	 * @param reason A textual reason why delivery did not happen.
	 * @param e An exception that is the root cause for the failure.
	 */
	public DeliveryFailedException(String reason, Throwable e) {
		super(reason);
		exception = e;
	}
	
	/**
	 * Gets the nested exception that causes this exception to be thrown. Returns null if nothing is wrapped.
	 * @return An exception or null.
	 */
	public Throwable getNestedException() { return exception; }
}
