package de.valnelio.azatothbasic.implementations.application;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.exceptions.AlreadyRunningException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

/**
 * Simple application that can be used where an Application class is needed just
 * for its protection against multiple instances.
 */
public class DummyApplication extends Application {

	/**
	 * The superclass constructor throws AlreadyRunningException if another instance is running;
	 * this class adds no check of its own.
	 */
	public DummyApplication() throws AlreadyRunningException {
		super();
	}

	/**
	 * Field initialisers run after super() returns, so log is still null while the superclass
	 * constructor runs.
	 */
	Logger log = LoggerFactory.getLogger(DummyApplication.class);

	@Override
	protected void init() {
		log.info("Dummy application started.");
	}

	@Override
	public void shuttingDown() {
		log.info("Dummy application finishes.");
	}
}
