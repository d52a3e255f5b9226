package de.valnelio.azatothbasic.application;

/**
 * This is used for objects which want to trigger the delay of the
 * shutdown of an application.
 */
public interface ShutdownInteractor {

	/**
	 * Will be called when the application was issued to shutdown
	 * (in the very beginning).
	 */
	public void shutdownIssued();
	
	/**
	 * Asks the questioned object whether it has something to do
	 * before the application can be finally shut down.
	 * 
	 * Will be called again and again until there is a <code>false</code>. This means
	 * that this object can take user interactions and such and will only
	 * say <code>false</code> when all work has been done.
	 * 
	 * @return <code>true</code> if the shutdown should be delayed due to unfinished work
	 */
	public boolean stopShutdown();
	
}
