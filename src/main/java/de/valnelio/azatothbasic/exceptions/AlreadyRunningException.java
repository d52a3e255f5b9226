package de.valnelio.azatothbasic.exceptions;

/**
 * Shall be used if a singleton is already running and an other instanciation is
 * not possible.
 */
public class AlreadyRunningException extends BasicException {

	/**
	 * Generated
	 */
	private static final long serialVersionUID = -5481292169411889260L;

	/**
	 * The message names the refused class by its toString form, for example "class a.b.C".
	 */
	public AlreadyRunningException(Class<?> failed) {
		super("Start of " + failed + " failed since another one is already running.");
	}

}
