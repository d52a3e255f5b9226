package de.valnelio.azatothbasic.process.communication;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * An exception that is thrown when a process was started twice.
 */
public class ProcessAlreadyRunningException extends BasicException {
	private static final long serialVersionUID = 4427798423198949448L;

	/**
	 * Only this package and subclasses can create it; the given id becomes the message.
	 */
	protected ProcessAlreadyRunningException(String id) {
		super(id);
	}

}
