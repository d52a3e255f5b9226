package de.valnelio.azatothbasic.exceptions;

/**
 * An exception that can be thrown if a timeout is reached
 */
public class TimeoutException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = 3858740100883609719L;

	/**
	 * This is a different class from java.util.concurrent.TimeoutException, so imports must pick
	 * this package.
	 */
	public TimeoutException(String err) {
		super(err);
	}

}
