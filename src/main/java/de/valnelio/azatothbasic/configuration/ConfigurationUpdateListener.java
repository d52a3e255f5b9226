package de.valnelio.azatothbasic.configuration;

/**
 * Implementations of this interface are allowed to register themselves at the Config.
 * After registration, this listener will receive a notification when the configuration has been
 * updated.
 * 
 * 
 */
public interface ConfigurationUpdateListener {
	
	
	/**
	 * Called in case of a configuration update.
	 */
	void configurationChanged(String configSource);
	
}
