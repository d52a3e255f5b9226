package de.valnelio.azatothbasic.exceptions;

import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * A general exception that shall be used as superclass for all valnelio
 * exceptions.
 */
public abstract class BasicException extends Exception {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -4128062674273207528L;

	protected BasicException(String message) {
		super(message);
	}

	protected BasicException(String message, Throwable inner) {
		super(message, inner);
	}

	/**
	 * Returns the stacktrace as a string, having each entry in one line
	 */
	public String getTrace() {
		// Only this exception's own frames are listed; frames of a cause are not included.
		StackTraceElement[] ste = getStackTrace();
		List<String> elements = new ArrayList<String>();
		for (StackTraceElement e : ste) {
			elements.add(e.toString());
		}

		// The frames are joined with a newline, so each one is on its own line.
		return ListToolkit.convertToString(elements, "\n");
	}

}
