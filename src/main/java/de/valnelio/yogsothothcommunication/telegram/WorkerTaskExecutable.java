package de.valnelio.yogsothothcommunication.telegram;

/**
 * An executable.
 */
public interface WorkerTaskExecutable {

	/**
	 * Executes.
	 */
	void execute();
	
}
