package de.valnelio.azatothbasic.application;

/**
 * Contains the possible states of the application.
 */
public enum ApplicationState {

	/**
	 * Initialization phase.
	 */
	INITIALIZING,
	
	/**
	 * Running state.
	 */
	RUNNING,
	
	/**
	 * Saving settings, cleaning up, etc.
	 */
	SHUTTING_DOWN,
	
	/**
	 * Normal shut down.
	 */
	SHUT_DOWN,
	
	/**
	 * Shut down because of an error.
	 */
	CRASHED,
	
	/**
	 * Unknown state (before calling <code>start()</code>).
	 */
	UNKNOWN;
	
}
